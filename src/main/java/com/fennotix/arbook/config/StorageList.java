/*
 * Turns each per-app external files directory into the root of the storage volume it lives on,
 * giving one path per non-null entry that getExternalFilesDirs returns.
 */
package com.fennotix.arbook.config;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备上已挂载的存储卷
 */
public class StorageList {
    private Context context;

    public StorageList(Context context) {
        this.context = context;
    }

    /**
     * 各存储卷的挂载路径（由应用在各卷上的私有目录得出）
     */
    public String[] getVolumePaths() {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                String path = dir.getPath();
                // For example /storage/emulated/0/Android/data/pkg/files becomes
                // /storage/emulated/0; a path without the marker, or one that starts with it
                // (index 0), is kept whole.
                int end = path.indexOf("/Android/data/");
                paths.add(end > 0 ? path.substring(0, end) : path);
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
