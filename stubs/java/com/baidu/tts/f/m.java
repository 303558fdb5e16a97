/* Stand-in for the Baidu speech SDK's internal mode type. */
package com.baidu.tts.f;

public enum m {
}
