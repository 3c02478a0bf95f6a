package androidx.databinding;

/**
 * The app's mapper, as the data-binding build step would generate it: DataBindingUtil loads this
 * class, which holds the app module's mapper (and, through it, the adapters library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quavonex.netmemo.DataBinderMapperImpl());
  }
}
