/* Stand-in for the vendor device library (libsmart): placeholder until the simulated devices land. */
#include <jni.h>
