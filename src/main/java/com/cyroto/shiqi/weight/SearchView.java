/*
 * A compound search box inflated from a layout, holding an input field, a delete icon and a tips
 * list. Each text change, and each Enter press, classifies the text as Latin letters only (mode
 * 0), ideographs only in the given range (mode 1) or mixed (-1). It then shows the list on the
 * autocomplete adapter and asks SearchViewListener to refresh suggestions; empty text instead
 * hides the list and calls onClean. Enter also calls onSearch before classifying. A suggestion
 * tapped in AutoCompleteAdapter reaches click(), which forwards it to PutCityClick and clears the
 * input.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.citymanager.AutoCompleteAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索框的单独布局,提供城市的搜索匹配，可以进行自动补全
 */

public class SearchView extends LinearLayout implements View.OnClickListener, AutoCompleteAdapter.ItemOnclick {
    /**
     * Receives the city chosen from the suggestion list; it must be set before any suggestion is
     * tapped, since click() calls it directly.
     */
    private PutCityClick putCityClick;
    //     上下文
    private Context mContext;

    //    提示列表控件
    private ListView lvTips;
    //提示数据
    private List<String> nullDatas;
    //    搜索监听
    private SearchViewListener mListener;

    //    删除搜索框的图标
    private ImageView ivDelete;

    //    搜索输入框
    private EditText etInput;


    //    实现自动补全的适配器
    private AutoCompleteAdapter mAutoCompleteAdapter;

    //    热搜版和提示版的适配器
    private ArrayAdapter<String> mHintAdapter;

    public void setSearchViewListener(SearchViewListener mListener) {
        this.mListener = mListener;
    }

    // 在自定义控件中通过java代码添加布局
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls in initViews must come after it.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);

        initViews();
    }

    /**
     * 初始化控件以及属性
     */
    private void initViews() {
//        EditText

        etInput = (EditText) findViewById(R.id.search_et_input);
//        ImageView
        ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
//        ListView
        lvTips = (ListView) findViewById(R.id.search_lv_tips);
        etInput.addTextChangedListener(new EditChangedListener());
        // Setting the text to empty also fires EditChangedListener's empty branch, which calls
        // onClean and swaps to the hint adapter.
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lvTips.setVisibility(GONE);
                etInput.setText("");
                ivDelete.setVisibility(GONE);
            }
        });
        /**
         * 回车键,点击按钮时,进行搜索
         */
        etInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one physical key press does not search twice on
                // down and up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    lvTips.setVisibility(GONE);
                    notifyStartSearching(etInput.getText().toString());

                    if (!"".equals(etInput.getText().toString())) {

                        //按照字母检索城市
                        Pattern pC = Pattern.compile("[a-zA-Z]*");
                        //按照汉字检索城市
                        Pattern pS = Pattern.compile("[\u4e00-\u9fa5]*");

                        Matcher mC = pC.matcher(etInput.getText().toString());
                        Matcher mS = pS.matcher(etInput.getText().toString());

                        // matches() requires the whole string to fit: "beijing" gives 0, "北京"
                        // gives 1 and "bj1" stays -1.
                        int mode = -1;
                        if (mC.matches()) {
                            mode = 0;
                        } else if (mS.matches()) {
                            mode = 1;
                        }

                        ivDelete.setVisibility(VISIBLE);
                        lvTips.setVisibility(VISIBLE);
                        // The adapter is compared by reference and set only when it differs, so
                        // typing does not reattach the same adapter on every key.
                        if (mAutoCompleteAdapter != null && lvTips.getAdapter() != mAutoCompleteAdapter) {
                            lvTips.setAdapter(mAutoCompleteAdapter);
                        }
                        if (mListener != null) {
                            //更新自动补全逻辑

                            mListener.onRefreshAutoComplete(etInput.getText() + "", mode);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onClean();
                        }
                        ivDelete.setVisibility(GONE);
                        if (mHintAdapter != null) {
                            lvTips.setAdapter(mHintAdapter);
                        }
                        lvTips.setVisibility(GONE);
                    }

                }

                // The event is not consumed, so the field still gets its own default handling of
                // the key.
                return false;
            }
        });


    }

    /**
     * 通知监听者   开始搜索
     */
    private void notifyStartSearching(String text) {
        // Forwards the current input to onSearch only when a listener is set.
        if (mListener != null) {
            mListener.onSearch(etInput.getText().toString());
        }
    }

    /**
     * Registers this view as the adapter's item callback, which is how suggestion taps reach
     * click(); the adapter must be non-null.
     */
    public void setAutoCompleteAdapter(AutoCompleteAdapter adapter) {
        this.mAutoCompleteAdapter = adapter;
        mAutoCompleteAdapter.setItemOnclick(this);
    }

    @Override
    public void click(View v, String city) {
        // Clearing the input afterwards fires the watcher's empty branch, so onClean follows every
        // selection.
        putCityClick.putData(v, city);
        lvTips.setVisibility(GONE);
        etInput.setText("");
    }

    public void setPutCityClick(PutCityClick putCityClick) {
        this.putCityClick = putCityClick;
    }


    public interface PutCityClick {
        void putData(View v, String city);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the input reopens the tips list, and the delete icon empties the
        // field and hides itself.
        switch (view.getId()) {
            case R.id.search_et_input:
                lvTips.setVisibility(VISIBLE);
                break;
            case R.id.search_iv_delete:
                etInput.setText("");
                ivDelete.setVisibility(GONE);
                break;
        }
    }

    /**
     * 搜索框的输入变化监听
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int start, int before) {
            // Same classification and list switching as the Enter handler, run on every edit, so
            // suggestions refresh while typing.
            if (!"".equals(charSequence.toString())) {

                //按照字母检索城市
                Pattern pC = Pattern.compile("[a-zA-Z]*");
                //按照汉字检索城市
                Pattern pS = Pattern.compile("[\u4e00-\u9fa5]*");

                Matcher mC = pC.matcher(charSequence.toString());
                Matcher mS = pS.matcher(charSequence.toString());

                int mode = -1;
                if (mC.matches()) {
                    mode = 0;
                } else if (mS.matches()) {
                    mode = 1;
                }

                ivDelete.setVisibility(VISIBLE);
                lvTips.setVisibility(VISIBLE);
                if (mAutoCompleteAdapter != null && lvTips.getAdapter() != mAutoCompleteAdapter) {
                    lvTips.setAdapter(mAutoCompleteAdapter);
                }
                if (mListener != null) {
                    //更新自动补全逻辑

                    mListener.onRefreshAutoComplete(charSequence + "", mode);
                }
            } else {
                if (mListener != null) {
                    mListener.onClean();
                }
                ivDelete.setVisibility(GONE);
                if (mHintAdapter != null) {
                    lvTips.setAdapter(mHintAdapter);
                }
                lvTips.setVisibility(GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after onTextChanged, so when the text becomes empty and the hint adapter has
            // just been installed, this puts the autocomplete adapter back whenever one is set,
            // while the list stays hidden.
            if (mAutoCompleteAdapter != null && lvTips.getAdapter() != mAutoCompleteAdapter) {
                lvTips.setAdapter(mAutoCompleteAdapter);
            }
        }
    }

    /**
     * search监听接口
     */
    public interface SearchViewListener {
        /**
         * text is the raw input and mode is 0, 1 or -1 as classified by the caller.
         */
        void onRefreshAutoComplete(String text, int mode);

        void onClean();

        void onSearch(String text);
    }
}
