/*
 * Fills a small calendar panel from one CalendarEntity and lets the user page through its long
 * texts. onCreate takes the entity from the arguments and onViewCreated binds the views. loadData
 * fills the views only after the first layout pass of gd, because the text split needs measured
 * widths. reStr refills the panel from another entity and defers the split to the next layout
 * pass. The gd and bd texts are cut into lines that fit the view and at most two pages, held in
 * four page strings and two flags that the arrow taps toggle.
 */
package com.cyroto.shiqi.weather.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.calendar.CalendarInnerActivity;
import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.weight.TimeView;

import java.util.HashMap;

/**
 * 底部日历fragment
 */
public class CalendarSmallFragment extends FatherFragment {
    /**
     * nextJi pages the bd text and nextYi pages the gd text; imageWord shows the drawable looked
     * up in jixiongMap.
     */
    private ImageView nextJi, nextYi, imageWord;
    /**
     * True while page one is shown, so the next tap on the arrow shows page two.
     */
    private boolean isNextJi, isNextYi;
    private TextView gd, bd, nongli;
    /**
     * Page texts kept so the arrow taps can swap them without splitting again; page two stays null
     * unless the text needs two pages.
     */
    private String jiDataOne = null, jiDataTwo = null,
            yiDataOne = null, yiDataTwo = null;
    /**
     * Widths read inside layout callbacks; before layout getWidth would give 0.
     */
    private int gdWidth, bdWidth;
    private TextView calEn;
    private TextView weekName;
    private TextView calCn;
    private CalendarEntity calendarEntity;
    private LinearLayout mainLay;
    /**
     * Maps the value of getJixiong to a drawable id for imageWord.
     */
    private HashMap<String, Integer> jixiongMap;
    private TextView hairData;
    private TextView jie;
    private TextView chongData;
    private TextView xiongData;
    private TextView jiData;
    private TextView chongAnimal;
    private TextView washDataText;
    private TextView washText;
    private TimeView timeView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jixiongMap = DataManager.getJiXiongMap();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments the entity stays null, and loadData then leaves every view as
            // inflated.
            calendarEntity = (CalendarEntity) bundle.getSerializable("calendar");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cal_small_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so every view from initView exists; loading waits for the
        // first layout pass so the text view widths are known.
        gd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes loadData run once rather than on every later
                // layout pass.
                gd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadData();
            }
        });
    }

    private void initView(View view) {
        hairData = (TextView) view.findViewById(R.id.desc);
        jie = (TextView) view.findViewById(R.id.jie);
        gd = (TextView) view.findViewById(R.id.gd);
        bd = (TextView) view.findViewById(R.id.bd);
        calCn = (TextView) view.findViewById(R.id.cal_china);
        weekName = (TextView) view.findViewById(R.id.week);
        calEn = (TextView) view.findViewById(R.id.calendar);
        timeView = (TimeView) view.findViewById(R.id.time_view);
        jiData = (TextView) view.findViewById(R.id.ji_shichen);
        xiongData = (TextView) view.findViewById(R.id.xiong_shichen);
        chongData = (TextView) view.findViewById(R.id.chong_data);
        imageWord = (ImageView) view.findViewById(R.id.cal_main_ji);
        nextYi = (ImageView) view.findViewById(R.id.next_yi);
        nextJi = (ImageView) view.findViewById(R.id.next_ji);
        nongli = (TextView) view.findViewById(R.id.nongli);
        chongAnimal = (TextView) view.findViewById(R.id.chong_animal);
        washText = (TextView) view.findViewById(R.id.wash_hair);
        washDataText = (TextView) view.findViewById(R.id.wash_hair_text);

        // Both arrows start hidden; a split only makes one visible when its text needs a second
        // page.
        nextJi.setImageResource(R.drawable.cal_go);
        nextYi.setImageResource(R.drawable.cal_go);
        nextJi.setVisibility(View.INVISIBLE);
        nextYi.setVisibility(View.INVISIBLE);
        mainLay = (LinearLayout) view.findViewById(R.id.main_layout);
        // A long press passes 6 to the parent fragment, which must be a WeatherFragment or the
        // cast throws.
        mainLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((WeatherFragment) getParentFragment()).longClick(6);
                // Returning true consumes the long press, so the tap handler does not also run on
                // release.
                return true;
            }
        });
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CalendarInnerActivity.class);
                // Sends the shown calEn text rather than the entity, so it matches whatever reStr
                // last displayed.
                intent.putExtra("calendar", calEn.getText().toString());
                startActivityForResult(intent, 0);
            }
        });
        nextJi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag true means page one is showing: show jiDataTwo and the back icon; otherwise
                // return to jiDataOne and the forward icon.
                if (isNextJi) {
                    bd.setText(jiDataTwo);
                    isNextJi = false;
                    nextJi.setImageResource(R.drawable.cal_back);
                } else {
                    bd.setText(jiDataOne);
                    isNextJi = true;
                    nextJi.setImageResource(R.drawable.cal_go);
                }

            }
        });
        nextYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-page toggle as nextJi, applied to gd with yiDataOne and yiDataTwo.
                if (isNextYi) {
                    gd.setText(yiDataTwo);
                    isNextYi = false;
                    nextYi.setImageResource(R.drawable.cal_back);
                } else {
                    gd.setText(yiDataOne);
                    isNextYi = true;
                    nextYi.setImageResource(R.drawable.cal_go);
                }
            }
        });
    }


    private void loadData() {
        // Clears pages from an earlier entity so none of them can be shown for the new one.
        if (jiDataOne != null) {
            jiDataOne = null;
        }
        if (jiDataTwo != null) {
            jiDataTwo = null;
        }
        if (yiDataOne != null) {
            yiDataOne = null;
        }
        if (yiDataTwo != null) {
            yiDataTwo = null;
        }
        // A null entity leaves every view untouched.
        if (calendarEntity != null) {
            calEn.setText(calendarEntity.getCalEn());
            weekName.setText(String.valueOf("星期" + calendarEntity.getWeekName()));

//                    宜
            String yiDataStr = calendarEntity.getGd();
            // Valid here because loadData only runs from the layout callback.
            gdWidth = gd.getWidth();
            // The fixed phrase is shown whole with no measuring, and the arrow is removed from
            // layout with GONE.
            if (yiDataStr.equals("缘起不成  大事勿用")) {
                yiDataOne = yiDataStr;
                nextYi.setVisibility(View.GONE);
            } else if (yiDataStr.trim().length() < 4) {
                yiDataOne = yiDataStr;
            } else {
                TextPaint textPaint = gd.getPaint();
                // The width of the first 4 characters is the sample for how many characters fit on
                // one line.
                float textPaintWidth = textPaint.measureText(yiDataStr.substring(0, 4));
                // Whole 4-character groups per line, using integer division: width 300, sample
                // 62.5 cast to 62, 300 / 62 = 4, so lineLength = 16.
                int lineLength = (int) Math.floor(gdWidth / (int) textPaintWidth) * 4;
                // Texts longer than two lines get two pages and a visible arrow; lineLength 0
                // (view narrower than the sample) skips every split.
                if (yiDataStr.trim().length() > lineLength * 2 && lineLength > 0) {
                    isNextYi = true;
                    nextYi.setVisibility(View.VISIBLE);
                    String totalOne = yiDataStr.substring(0, lineLength * 2).trim();
                    // With lineLength 16, line one is characters 0 to 13 of page one and line two
                    // runs from index 16 to the end of the first 32 characters.
                    String preOne = totalOne.substring(0, lineLength - 2);
                    String nextOne = totalOne.substring(lineLength, totalOne.length());
                    yiDataOne = String.valueOf(preOne + "\n" + nextOne);

                    // Page two is everything after the first two lines.
                    String totalTwo = yiDataStr.substring(lineLength * 2, yiDataStr.length()).trim();
                    // Page two is split the same way when longer than a line; nextTwo runs to the
                    // end, so text past two lines stays on page two uncut.
                    if (totalTwo.length() > lineLength) {
                        String preTwo = totalTwo.substring(0, lineLength - 2);
                        String nextTwo = totalTwo.substring(lineLength, totalTwo.length());
                        yiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                    } else {
                        yiDataTwo = totalTwo;
                    }

                } else if (yiDataStr.trim().length() > lineLength && yiDataStr.trim().length() <= lineLength * 2
                        && lineLength > 0) {
                    // Between one and two lines: the same two-line split on a single page with no
                    // arrow.
                    String totalOne = yiDataStr.trim();
                    String preOne = totalOne.substring(0, lineLength - 2);
                    String nextOne = totalOne.substring(lineLength, totalOne.length());
                    yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                } else {
                    // Fits one line, or lineLength is 0: the whole trimmed text is shown.
                    yiDataOne = yiDataStr.trim();
                }
            }
            gd.setText(yiDataOne);

//                    忌
            String jiDataStr = calendarEntity.getBd();
            // Same split as gd, except that the short-text check uses the untrimmed length and the
            // middle branch needs no upper bound, since longer texts already took the first
            // branch.
            bdWidth = bd.getWidth();
            if (jiDataStr.equals("缘起不成  大事勿用")) {
                jiDataOne = jiDataStr;
                nextJi.setVisibility(View.GONE);
            } else if (jiDataStr.length() < 4) {
                jiDataOne = jiDataStr;
            } else {
                TextPaint textPaint = bd.getPaint();
                float textPaintWidth = textPaint.measureText(jiDataStr.substring(0, 4));

                int lineLength = (int) Math.floor(bdWidth / (int) textPaintWidth) * 4;

                if (jiDataStr.trim().length() > lineLength * 2 && lineLength > 0) {
                    isNextJi = true;
                    nextJi.setVisibility(View.VISIBLE);
                    String totalOne = jiDataStr.substring(0, lineLength * 2).trim();
                    String preOne = totalOne.substring(0, lineLength - 2);
                    String nextOne = totalOne.substring(lineLength, totalOne.length());
                    jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                    String totalTwo = jiDataStr.substring(lineLength * 2, jiDataStr.length()).trim();
                    if (totalTwo.length() > lineLength) {
                        String preTwo = totalTwo.substring(0, lineLength - 2);
                        String nextTwo = totalTwo.substring(lineLength, totalTwo.length());
                        jiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                    } else {
                        jiDataTwo = totalTwo;
                    }

                } else if (jiDataStr.trim().length() > lineLength && lineLength > 0) {
                    String totalOne = jiDataStr.trim();
                    String preOne = totalOne.substring(0, lineLength - 2);
                    String nextOne = totalOne.substring(lineLength, totalOne.length());
                    jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                } else {
                    jiDataOne = jiDataStr.trim();
                }
            }
            bd.setText(jiDataOne);
            calCn.setText(String.valueOf(calendarEntity.getlMonth() + calendarEntity.getlDayName()));
            jie.setText(calendarEntity.getH());
            hairData.setText(calendarEntity.getHairData());
            // Three day values joined with a trailing " · " separator.
            chongData.setText(String.valueOf(calendarEntity.getWxDay()
                    + calendarEntity.getDayErShiBaXingSu()
                    + calendarEntity.getDayShierJianXing() + " · "));
            chongAnimal.setText(calendarEntity.getChongAnimal());
            // Commas are stripped for the text views, while timeView gets the raw ji and xiong
            // strings joined by "@".
            String jiShiData = calendarEntity.getJiData().replaceAll(",", "");
            jiData.setText(jiShiData);
            washDataText.setText(calendarEntity.getHairdressing());

            String xiongShiData = calendarEntity.getXiongData().replaceAll(",", "");
            timeView.setDataArray(String.valueOf(calendarEntity.getJiData() + "@" + calendarEntity.getXiongData()));
            xiongData.setText(xiongShiData);
            // The term and its time are shown only when the term is non-empty; here nongli
            // otherwise keeps its current text.
            if (!calendarEntity.getJieQi().equals("")) {
                nongli.setText(String.valueOf("{" +
                        calendarEntity.getJieQi() + " " +
                        calendarEntity.getJieQiTime() + "}"));
            }
            // Drawable chosen by the entity's getJixiong key in the shared map.
            imageWord.setImageResource(jixiongMap.get(calendarEntity.getJixiong()));
        }
    }

    /**
     * Refills the panel from a new entity; the parameter shadows the field, so the stored
     * calendarEntity is not replaced and a later loadData would show the entity from the
     * arguments.
     */
    @Override
    public void reStr(final CalendarEntity calendarEntity) {
        if (jiDataOne != null) {
            jiDataOne = null;
        }
        if (jiDataTwo != null) {
            jiDataTwo = null;
        }
        if (yiDataOne != null) {
            yiDataOne = null;
        }
        if (yiDataTwo != null) {
            yiDataTwo = null;
        }
        // nextJi is null until initView has run; then only the page strings are cleared.
        if (nextJi != null) {
            // Arrows are reset to hidden with the forward icon; a split shows one again if its
            // text needs two pages.
            nextJi.setImageResource(R.drawable.cal_go);
            nextYi.setImageResource(R.drawable.cal_go);
            nextJi.setVisibility(View.INVISIBLE);
            nextYi.setVisibility(View.INVISIBLE);
            if (calendarEntity != null) {
                calEn.setText(calendarEntity.getCalEn());
                weekName.setText(String.valueOf("星期" + calendarEntity.getWeekName()));


                // The split waits for the next layout pass; gd and bd each register a listener so
                // each reads its own width.
                ViewTreeObserver vto0 = gd.getViewTreeObserver();
                vto0.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //                    宜

                        String yiDataStr = calendarEntity.getGd();
                        // Removed before the split so it runs once per reStr call.
                        gd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        gdWidth = gd.getWidth();
                        if (yiDataStr.equals("缘起不成  大事勿用")) {
                            yiDataOne = yiDataStr;
                            nextYi.setVisibility(View.GONE);
                        } else if (yiDataStr.trim().length() < 4) {
                            yiDataOne = yiDataStr;
                        } else {
                            TextPaint textPaint = gd.getPaint();
                            float textPaintWidth = textPaint.measureText(yiDataStr.substring(0, 4));
                            int lineLength = (int) Math.floor(gdWidth / (int) textPaintWidth) * 4;
                            if (yiDataStr.trim().length() > lineLength * 2 && lineLength > 0) {
                                isNextYi = true;
                                nextYi.setVisibility(View.VISIBLE);
                                String totalOne = yiDataStr.substring(0, lineLength * 2).trim();
                                String preOne = totalOne.substring(0, lineLength - 2);
                                String nextOne = totalOne.substring(lineLength, totalOne.length());
                                yiDataOne = String.valueOf(preOne + "\n" + nextOne);

                                String totalTwo = yiDataStr.substring(lineLength * 2, yiDataStr.length()).trim();
                                if (totalTwo.length() > lineLength) {
                                    String preTwo = totalTwo.substring(0, lineLength - 2);
                                    String nextTwo = totalTwo.substring(lineLength, totalTwo.length());
                                    yiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                                } else {
                                    yiDataTwo = totalTwo;
                                }

                            } else if (yiDataStr.trim().length() > lineLength && lineLength > 0) {
                                String totalOne = yiDataStr.trim();
                                String preOne = totalOne.substring(0, lineLength - 2);
                                String nextOne = totalOne.substring(lineLength, totalOne.length());
                                yiDataOne = String.valueOf(preOne + "\n" + nextOne);
                            } else {
                                yiDataOne = yiDataStr.trim();
                            }
                        }
                        gd.setText(yiDataOne);
                    }
                });

                ViewTreeObserver vto1 = bd.getViewTreeObserver();
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //                    忌
                        String jiDataStr = calendarEntity.getBd();
                        bd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        bdWidth = bd.getWidth();
                        if (jiDataStr.equals("缘起不成  大事勿用")) {
                            jiDataOne = jiDataStr;
                            nextJi.setVisibility(View.GONE);
                        } else if (jiDataStr.length() < 4) {
                            jiDataOne = jiDataStr;
                        } else {
                            TextPaint textPaint = bd.getPaint();
                            float textPaintWidth = textPaint.measureText(jiDataStr.substring(0, 4));
                            int lineLength = (int) Math.floor(bdWidth / (int) textPaintWidth) * 4;
                            if (jiDataStr.trim().length() > lineLength * 2 && lineLength > 0) {
                                isNextJi = true;
                                nextJi.setVisibility(View.VISIBLE);
                                String totalOne = jiDataStr.substring(0, lineLength * 2).trim();
                                String preOne = totalOne.substring(0, lineLength - 2);
                                String nextOne = totalOne.substring(lineLength, totalOne.length());
                                jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                                String totalTwo = jiDataStr.substring(lineLength * 2, jiDataStr.length()).trim();
                                if (totalTwo.length() > lineLength) {
                                    String preTwo = totalTwo.substring(0, lineLength - 2);
                                    String nextTwo = totalTwo.substring(lineLength, totalTwo.length());
                                    jiDataTwo = String.valueOf(preTwo + "\n" + nextTwo);
                                } else {
                                    jiDataTwo = totalTwo;
                                }

                            } else if (jiDataStr.trim().length() > lineLength && lineLength > 0) {
                                String totalOne = jiDataStr.trim();
                                String preOne = totalOne.substring(0, lineLength - 2);
                                String nextOne = totalOne.substring(lineLength, totalOne.length());
                                jiDataOne = String.valueOf(preOne + "\n" + nextOne);
                            } else {
                                jiDataOne = jiDataStr.trim();
                            }
                        }
                        bd.setText(jiDataOne);
                    }
                });

                calCn.setText(String.valueOf(calendarEntity.getlMonth() +
                        calendarEntity.getlDayName()));
                jie.setText(calendarEntity.getH());
                hairData.setText(calendarEntity.getHairData());
                washDataText.setText(calendarEntity.getHairdressing());
                chongData.setText(String.valueOf(calendarEntity.getWxDay()
                        + calendarEntity.getDayErShiBaXingSu()
                        + calendarEntity.getDayShierJianXing() + " · "));
                chongAnimal.setText(calendarEntity.getChongAnimal());
                timeView.setDataArray(String.valueOf(calendarEntity.getJiData() + "@" + calendarEntity.getXiongData()));
                String jiShiData = calendarEntity.getJiData().replaceAll(",", "");
                jiData.setText(jiShiData);
                String xiongShiData = calendarEntity.getXiongData().replaceAll(",", "");
                xiongData.setText(xiongShiData);
                if (!calendarEntity.getJieQi().equals("")) {
                    nongli.setText(String.valueOf("{" +
                            calendarEntity.getJieQi() + " " +
                            calendarEntity.getJieQiTime() + "}"));
                } else {
                    // Unlike loadData, clears the previous entity's term when the new one has
                    // none.
                    nongli.setText("");
                }
                imageWord.setImageResource(jixiongMap.get(calendarEntity.getJixiong()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
