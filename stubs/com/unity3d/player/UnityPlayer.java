// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer), of which the SDK
// reads only the static currentActivity, by reflection. The host sets it to its running activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
