// Stands in for the data-binding runtime (androidx.databinding, not served here).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewbinding.ViewBinding;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the generated bindings. The subclass keeps dirty flags and writes the views in
 * executeBindings; this class schedules that on the main thread, and watches the LiveData the
 * subclass registers, with the lifecycle owner, so a new value marks its field dirty and rebinds.
 */
public abstract class ViewDataBinding implements ViewBinding {

  /** Bound layouts included in a layout. The app's layouts include none, so bindings pass null. */
  public static class IncludedLayouts {
  }

  private static final String BINDING_TAG_PREFIX = "binding_";

  /** Each bound root view and its binding (see setRootTag); both held weakly. */
  private static final Map<View, WeakReference<ViewDataBinding>> sRootBindings =
      new WeakHashMap<>();

  private final View mRoot;
  private final LiveDataListener[] mLocalFieldObservers;
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private final Runnable mRebindRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (ViewDataBinding.this) {
        mPendingRebind = false;
      }
      executePendingBindings();
    }
  };

  private boolean mPendingRebind;
  private boolean mIsExecutingPendingBindings;
  private boolean mInLiveDataRegisterObserver;
  private LifecycleOwner mLifecycleOwner;
  private LifecycleEventObserver mOnStartListener;

  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    mRoot = root;
    mLocalFieldObservers = new LiveDataListener[localFieldCount];
  }

  public abstract void invalidateAll();

  public abstract boolean hasPendingBindings();

  public abstract boolean setVariable(int variableId, @Nullable Object value);

  /** Marks localFieldId dirty after its observed value changed; true when a rebind is needed. */
  protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

  /** Writes the dirty values into the views. */
  protected abstract void executeBindings();

  @NonNull
  @Override
  public View getRoot() {
    return mRoot;
  }

  /** Runs the pending bindings now, on the calling (main) thread. */
  public void executePendingBindings() {
    if (mIsExecutingPendingBindings) {
      requestRebind();
      return;
    }
    if (!hasPendingBindings()) {
      return;
    }
    mIsExecutingPendingBindings = true;
    try {
      executeBindings();
    } finally {
      mIsExecutingPendingBindings = false;
    }
  }

  /**
   * Schedules executePendingBindings on the main thread. While the lifecycle owner is not yet
   * started, nothing is posted: its ON_START runs the pending bindings.
   */
  protected void requestRebind() {
    LifecycleOwner owner = mLifecycleOwner;
    if (owner != null
        && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      return;
    }
    synchronized (this) {
      if (mPendingRebind) {
        return;
      }
      mPendingRebind = true;
    }
    mMainHandler.post(mRebindRunnable);
  }

  /**
   * Sets the owner whose lifecycle the registered LiveData are observed with; with null, they are
   * not observed.
   */
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    if (mLifecycleOwner == lifecycleOwner) {
      return;
    }
    if (mLifecycleOwner != null) {
      mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
    }
    mLifecycleOwner = lifecycleOwner;
    if (lifecycleOwner != null) {
      if (mOnStartListener == null) {
        mOnStartListener = (source, event) -> {
          if (event == Lifecycle.Event.ON_START) {
            executePendingBindings();
          }
        };
      }
      lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
    }
    for (LiveDataListener listener : mLocalFieldObservers) {
      if (listener != null) {
        listener.observeWith(lifecycleOwner);
      }
    }
  }

  /**
   * Observes liveData as local field localFieldId instead of what that field observed before
   * (null stops observing). Returns whether the registration changed.
   */
  protected boolean updateLiveDataRegistration(int localFieldId, @Nullable LiveData<?> liveData) {
    LiveDataListener listener = mLocalFieldObservers[localFieldId];
    if (listener != null) {
      if (listener.mTarget == liveData) {
        return false;
      }
      listener.unregister();
      mLocalFieldObservers[localFieldId] = null;
    }
    if (liveData == null) {
      return listener != null;
    }
    listener = new LiveDataListener(localFieldId, liveData);
    mLocalFieldObservers[localFieldId] = listener;
    // A started owner hands over the current value at once; executeBindings reads it anyway.
    mInLiveDataRegisterObserver = true;
    try {
      listener.observeWith(mLifecycleOwner);
    } finally {
      mInLiveDataRegisterObserver = false;
    }
    return true;
  }

  /**
   * Tells whoever watches this binding's own properties. Nothing does in this app (no bound
   * includes, no property callbacks), so there is no one to tell.
   */
  public void notifyPropertyChanged(int fieldId) {
  }

  public static boolean safeUnbox(@Nullable Boolean boxed) {
    return boxed != null && boxed;
  }

  /** Records this binding as the binding of root, so binding root again returns it. */
  protected void setRootTag(View root) {
    sRootBindings.put(root, new WeakReference<>(this));
  }

  @Nullable
  static ViewDataBinding getBinding(View root) {
    WeakReference<ViewDataBinding> binding = sRootBindings.get(root);
    return binding != null ? binding.get() : null;
  }

  protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
      int layoutId, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
        (DataBindingComponent) bindingComponent);
  }

  protected static <T extends ViewDataBinding> T bind(@Nullable Object bindingComponent, View root,
      int layoutId) {
    return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
  }

  /**
   * Collects the views of a processed layout: the root by its "layout/<name>_N" tag, the others by
   * their "binding_N" tags, and, when viewsWithIds is given, views by id. Slot N holds the view.
   */
  protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
      int numBindings, @Nullable IncludedLayouts includes, @Nullable SparseIntArray viewsWithIds) {
    Object[] bindings = new Object[numBindings];
    mapBindings(root, bindings, viewsWithIds, true);
    return bindings;
  }

  private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
      boolean isRoot) {
    Object tag = view.getTag();
    int index = -1;
    if (tag instanceof String) {
      String tagString = (String) tag;
      if (isRoot && tagString.startsWith("layout/")) {
        index = Integer.parseInt(tagString.substring(tagString.lastIndexOf('_') + 1));
      } else if (tagString.startsWith(BINDING_TAG_PREFIX)) {
        index = Integer.parseInt(tagString.substring(BINDING_TAG_PREFIX.length()));
      }
    }
    if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
      index = viewsWithIds.get(view.getId(), -1);
    }
    if (index >= 0 && bindings[index] == null) {
      bindings[index] = view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
      }
    }
  }

  /** Observes one registered LiveData; each value it delivers goes to onFieldChange. */
  private class LiveDataListener implements Observer<Object> {
    final int mLocalFieldId;
    LiveData<?> mTarget;

    LiveDataListener(int localFieldId, LiveData<?> target) {
      mLocalFieldId = localFieldId;
      mTarget = target;
    }

    void observeWith(@Nullable LifecycleOwner owner) {
      mTarget.removeObserver(this);
      if (owner != null) {
        mTarget.observe(owner, this);
      }
    }

    void unregister() {
      mTarget.removeObserver(this);
      mTarget = null;
    }

    @Override
    public void onChanged(Object value) {
      if (mInLiveDataRegisterObserver || mTarget == null) {
        return;
      }
      if (onFieldChange(mLocalFieldId, mTarget, 0)) {
        requestRebind();
      }
    }
  }
}
