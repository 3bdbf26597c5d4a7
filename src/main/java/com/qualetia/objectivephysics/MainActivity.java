package com.qualetia.objectivephysics;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the chapters and opens the one tapped; the Night mode switch sets how both readers show
 * the PDF.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean isNightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Switch nightMode = findViewById(R.id.night_mode);
        nightMode.setChecked(isNightMode);
        nightMode.setOnCheckedChangeListener((button, checked) -> isNightMode = checked);

        // The readers hold the page ranges of chapter ids 0 to 30.
        String[] chapters = new String[31];
        for (int i = 0; i < chapters.length; i++) {
            chapters[i] = "Chapter_" + (i + 1);
        }
        ListView list = findViewById(R.id.chapters);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SecondActivity.class);
            intent.putExtra("selectedId", Integer.valueOf(position));
            startActivity(intent);
        });
    }
}
