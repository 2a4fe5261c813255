/* Stand-in for the unavailable native VIN decoder libvinlib-shared: it hands the frame's luminance to the ZXing Java decoder (com.google.zxing:core). */
#include <jni.h>

/* Returns NULL, leaving the Java exception pending, when a JNI step fails. */
#define CHECK(x) do { if ((x) == NULL || (*env)->ExceptionCheck(env)) return NULL; } while (0)

/*
 * Decodes the crop (left, top, width, height) of a frame whose luminance plane is dataWidth by
 * dataHeight, with the reader class given. Returns the text, or "N" when the crop is outside the
 * frame or the reader finds nothing (any ReaderException).
 */
static jstring decode(JNIEnv *env, jbyteArray data, jint dataWidth, jint dataHeight,
		jint left, jint top, jint width, jint height, const char *readerName)
{
	jclass cls, readerEx;
	jmethodID init, decodeId, getText;
	jobject source, binarizer, bitmap, reader, result;
	jthrowable thrown;

	if (data == NULL || left < 0 || top < 0 || width <= 0 || height <= 0
			|| left + width > dataWidth || top + height > dataHeight
			|| (jlong) dataWidth * dataHeight > (*env)->GetArrayLength(env, data))
		return (*env)->NewStringUTF(env, "N");

	CHECK(cls = (*env)->FindClass(env, "com/google/zxing/PlanarYUVLuminanceSource"));
	CHECK(init = (*env)->GetMethodID(env, cls, "<init>", "([BIIIIIIZ)V"));
	CHECK(source = (*env)->NewObject(env, cls, init, data, dataWidth, dataHeight,
			left, top, width, height, JNI_FALSE));

	CHECK(cls = (*env)->FindClass(env, "com/google/zxing/common/HybridBinarizer"));
	CHECK(init = (*env)->GetMethodID(env, cls, "<init>", "(Lcom/google/zxing/LuminanceSource;)V"));
	CHECK(binarizer = (*env)->NewObject(env, cls, init, source));

	CHECK(cls = (*env)->FindClass(env, "com/google/zxing/BinaryBitmap"));
	CHECK(init = (*env)->GetMethodID(env, cls, "<init>", "(Lcom/google/zxing/Binarizer;)V"));
	CHECK(bitmap = (*env)->NewObject(env, cls, init, binarizer));

	CHECK(cls = (*env)->FindClass(env, readerName));
	CHECK(init = (*env)->GetMethodID(env, cls, "<init>", "()V"));
	CHECK(decodeId = (*env)->GetMethodID(env, cls, "decode",
			"(Lcom/google/zxing/BinaryBitmap;)Lcom/google/zxing/Result;"));
	CHECK(reader = (*env)->NewObject(env, cls, init));

	result = (*env)->CallObjectMethod(env, reader, decodeId, bitmap);
	if ((thrown = (*env)->ExceptionOccurred(env)) != NULL) {
		(*env)->ExceptionClear(env);
		CHECK(readerEx = (*env)->FindClass(env, "com/google/zxing/ReaderException"));
		if ((*env)->IsInstanceOf(env, thrown, readerEx))
			return (*env)->NewStringUTF(env, "N");
		(*env)->Throw(env, thrown);
		return NULL;
	}
	CHECK(result);
	CHECK(cls = (*env)->GetObjectClass(env, result));
	CHECK(getText = (*env)->GetMethodID(env, cls, "getText", "()Ljava/lang/String;"));
	return (jstring) (*env)->CallObjectMethod(env, result, getText);
}

/* Code 39 in the height rows that start at offset, a whole number of rows into the frame. */
JNIEXPORT jstring JNICALL Java_com_obmeren_DecodeHandler_parse(JNIEnv *env, jobject self,
		jbyteArray data, jint offset, jint width, jint height)
{
	jint top = width > 0 ? offset / width : 0;
	return decode(env, data, width, top + height, 0, top, width, height,
			"com/google/zxing/oned/Code39Reader");
}

/* Code 39 in the centred area with the corner (left, top) of a width by height frame. */
JNIEXPORT jstring JNICALL Java_com_obmeren_DecodeHandler_findvin(JNIEnv *env, jobject self,
		jbyteArray data, jint left, jint top, jint width, jint height)
{
	return decode(env, data, width, height, left, top, width - 2 * left, height - 2 * top,
			"com/google/zxing/oned/Code39Reader");
}

/* Data Matrix in the same area as findvin. */
JNIEXPORT jstring JNICALL Java_com_obmeren_DecodeHandler_findDataMatrixVin(JNIEnv *env,
		jobject self, jbyteArray data, jint left, jint top, jint width, jint height)
{
	return decode(env, data, width, height, left, top, width - 2 * left, height - 2 * top,
			"com/google/zxing/datamatrix/DataMatrixReader");
}
