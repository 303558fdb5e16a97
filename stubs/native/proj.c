/* Stand-in for libproj, loaded by com.calvavel.JniUtils before libjniutils; the conversion itself is handed to ogr2ogr by jniutils.c. */
