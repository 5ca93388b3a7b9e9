// Stand-in for the Creative SDK's CC files browser screen (the SDK is not served): lists the image files of the folder named by csdk.files.dir and returns the one tapped.
package com.adobe.creativesdk.foundation.storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AdobeUXAssetBrowserActivity extends Activity {
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dir = System.getProperty("csdk.files.dir");
        File[] all = dir == null ? null : new File(dir).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)")) {
                    files.add(f);
                    names.add(f.getName());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(AdobeUXAssetBrowser.EXTRA_SELECTED_PATH,
                    files.get(position).getPath()));
            finish();
        });
        setContentView(list);
    }
}
