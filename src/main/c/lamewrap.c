/* JNI MP3 encoder for TaskAudioRecorderWithMp3Conv: 16-bit mono PCM in, MP3 frames out, on LAME. */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *gfp;

JNIEXPORT jint JNICALL Java_com_quavonex_netmemo_TaskAudioRecorderWithMp3Conv_encoderInit(
		JNIEnv *env, jobject obj, jint sampleRate, jint quality, jint bitRate, jint mode) {
	if (gfp)
		lame_close(gfp);
	gfp = lame_init();
	if (!gfp)
		return -1;
	lame_set_num_channels(gfp, 1);
	lame_set_mode(gfp, MONO);
	lame_set_in_samplerate(gfp, sampleRate);
	lame_set_out_samplerate(gfp, sampleRate);
	lame_set_quality(gfp, quality);
	lame_set_VBR(gfp, (vbr_mode) mode); /* the caller passes 0: vbr_off, constant bit rate */
	lame_set_brate(gfp, bitRate);
	/* the caller only appends bytes to a file, so no tag frame that would need rewriting later */
	lame_set_bWriteVbrTag(gfp, 0);
	return lame_init_params(gfp);
}

JNIEXPORT jint JNICALL Java_com_quavonex_netmemo_TaskAudioRecorderWithMp3Conv_encoderProcess(
		JNIEnv *env, jobject obj, jbyteArray in, jint samples, jbyteArray out, jint outLength) {
	jbyte *pcm, *mp3;
	int n;

	if (!gfp)
		return -1;
	mp3 = (*env)->GetByteArrayElements(env, out, NULL);
	if (samples > 0) {
		pcm = (*env)->GetByteArrayElements(env, in, NULL);
		n = lame_encode_buffer(gfp, (short *) pcm, NULL, samples, (unsigned char *) mp3, outLength);
		(*env)->ReleaseByteArrayElements(env, in, pcm, JNI_ABORT);
	} else {
		n = lame_encode_flush(gfp, (unsigned char *) mp3, outLength);
	}
	(*env)->ReleaseByteArrayElements(env, out, mp3, 0);
	return n;
}

JNIEXPORT void JNICALL Java_com_quavonex_netmemo_TaskAudioRecorderWithMp3Conv_encoderClear(
		JNIEnv *env, jobject obj) {
	if (gfp)
		lame_close(gfp);
	gfp = NULL;
}
