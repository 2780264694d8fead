// Stand-in for Unity Ads' mediation metadata: it keeps the name and version and logs them on commit.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

public class MediationMetaData {
    private String name;
    private String version;

    public MediationMetaData(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void commit() {
        Log.d("unityads", "mediation " + name + " " + version);
    }
}
