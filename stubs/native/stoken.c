/*
 * Stand-in for the native stoken library, which can't be had here. The app only loads it with
 * System.loadLibrary("stoken"); the engine's work is done by the Java stand-in
 * org.infradead.libopenconnect.LibOpenConnect. This file only makes a loadable library.
 */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006; /* JNI_VERSION_1_6 */
}
