/* Stand-in for the Baidu speech SDK's internal parameter-key type. */
package com.baidu.tts.f;

public enum g {
}
