package com.cyroto.shiqi.wallpaper.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.wallpaper.WallPaperAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One tab of WallpaperManagerActivity: the downloaded files of the "type" argument ("static":
 * ShiQi/wallpaper, the wallpapers; "expression": ShiQi/Download, the stickers) in a grid of three
 * per row. A long press starts selecting (the host shows its trash icon), taps then mark or unmark
 * files, and delWallpaper deletes the marked ones.
 */
public class WallPaperFragment extends Fragment {

    /** The host activity shows and hides its delete icon. */
    public interface HandleLongClick {
        void showDel();

        void hideDel();
    }

    /** The grid's adapter shows or hides the selection mask on every item. */
    public interface HandleDelClick {
        void showAll();

        void hideAll();
    }

    private List<String> paths = new ArrayList<>();
    private Set<Integer> selected = new TreeSet<>();
    private boolean selecting;
    private WallPaperAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.wallpaper_fragment, container, false);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new WallPaperAdapter(getActivity(), paths, ToolUtils.getScreenWidth(getActivity()));
        // An anonymous listener: the adapter implements this class's HandleDelClick, so this class
        // cannot implement the adapter's nested type in turn.
        adapter.setOnItemClickListener(new WallPaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View zhezhao, int position) {
                mark(zhezhao, position);
            }

            @Override
            public void onLongClick(View view, int position) {
                startSelecting();
            }
        });
        grid.setAdapter(adapter);
        loadFiles();
        return grid;
    }

    private void loadFiles() {
        paths.clear();
        String folder = "expression".equals(getArguments().getString("type")) ? "ShiQi/Download" : "ShiQi/wallpaper";
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void mark(View zhezhao, int position) {
        if (!selecting) {
            return;
        }
        if (selected.remove(position)) {
            zhezhao.setVisibility(View.GONE);
        } else {
            selected.add(position);
            zhezhao.setVisibility(View.VISIBLE);
        }
    }

    private void startSelecting() {
        if (!selecting) {
            selecting = true;
            ((HandleLongClick) getActivity()).showDel();
        }
    }

    /**
     * Deletes the marked files and ends selecting.
     */
    public void delWallpaper() {
        for (int position : selected) {
            new File(paths.get(position)).delete();
        }
        selected.clear();
        selecting = false;
        adapter.hideAll();
        ((HandleLongClick) getActivity()).hideDel();
        loadFiles();
    }
}
