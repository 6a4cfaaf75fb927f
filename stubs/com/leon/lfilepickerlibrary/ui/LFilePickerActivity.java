package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for LFilePicker's picker screen: browse the shared storage, tick files (in any
 * folders), and return their paths as "paths".
 */
public class LFilePickerActivity extends Activity {
  private final ArrayList<String> picked = new ArrayList<>();
  private final List<File> entries = new ArrayList<>();
  private File dir;
  private ListView list;
  private TextView pathView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getIntent().getStringExtra("title"));
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    pathView = new TextView(this);
    pathView.setPadding(24, 24, 24, 24);
    root.addView(pathView);
    list = new ListView(this);
    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    Button pick = new Button(this);
    pick.setText(getIntent().getStringExtra("button"));
    root.addView(pick);
    setContentView(root);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
          show(file);
        } else if (!picked.remove(file.getPath())) {
          picked.add(file.getPath());
        }
      }
    });
    pick.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", picked));
        finish();
      }
    });
    // Browsing always opens at the shared storage root, and no start path is read from the intent,
    // although LFilePicker lets its caller set one.
    show(Environment.getExternalStorageDirectory());
  }

  @Override
  public void onBackPressed() {
    if (dir.getParentFile() != null && dir.getParentFile().canRead()) {
      show(dir.getParentFile());
    } else {
      super.onBackPressed();
    }
  }

  private void show(File folder) {
    dir = folder;
    pathView.setText(folder.getPath());
    entries.clear();
    File[] files = folder.listFiles();
    if (files != null) {
      entries.addAll(Arrays.asList(files));
      Collections.sort(entries);
    }
    List<String> names = new ArrayList<>();
    for (File file : entries) {
      names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
    }
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    for (int i = 0; i < entries.size(); i++) {
      list.setItemChecked(i, picked.contains(entries.get(i).getPath()));
    }
  }
}
