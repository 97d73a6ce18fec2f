// Stand-in for the reward-video ad SDK's load types (an ad service, not rebuilt here).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
