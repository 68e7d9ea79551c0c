/*
 * Stand-in for the ImageSelector library's picker screen: lists the image files in the device's
 * DCIM and Pictures folders; a tap selects or unselects one (a single pick returns at once), at
 * most the maximum, and "确定" returns the chosen paths.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ImageSelectorActivity extends Activity {

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(ImageSelector.MAX_SELECT_COUNT, 9);
        final boolean single = getIntent().getBooleanExtra(ImageSelector.IS_SINGLE, false);
        // Images are found by walking DCIM and Pictures on external storage and keeping names
        // ending in .jpg, .jpeg or .png, unlike the ImageSelector library, which reads its images
        // from the MediaStore image index, so pictures stored in other folders do not appear in
        // this stub.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final Button confirm = new Button(this);
        confirm.setText("确定(0/" + max + ")");
        final ListView listView = new ListView(this);
        // Each image is shown as a plain text row holding its full path, with no thumbnails,
        // unlike the library's picker, which shows a grid of image thumbnails.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (selected.remove(path)) {
                    listView.setItemChecked(position, false);
                } else if (selected.size() < max) {
                    selected.add(path);
                    listView.setItemChecked(position, true);
                } else {
                    listView.setItemChecked(position, false);
                }
                confirm.setText("确定(" + selected.size() + "/" + max + ")");
                if (single && !selected.isEmpty()) {
                    finishWithResult();
                }
            }
        });
        listView.setBackgroundColor(Color.WHITE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void finishWithResult() {
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, selected));
        }
        finish();
    }
}
