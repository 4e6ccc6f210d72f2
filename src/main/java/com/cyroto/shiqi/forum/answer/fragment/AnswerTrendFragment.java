/*
 * Shows four fixed question rows, each with a title and an icon, filled from an IndexAnswerEntity
 * passed in the arguments. onCreate builds AnswerTrendPresenter and gives it the entity.
 * onCreateView finds the views and only then calls setViewData, because the title and icon setters
 * here write into those views. Tapping a row sends its number from 1 to 4 to the presenter, and
 * intentToInfoActivity opens AnswerInfoActivity for a given AnswerEntity.
 */
package com.cyroto.shiqi.forum.answer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.answer.activity.AnswerInfoActivity;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.IndexAnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerTrendPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerTrendView;

public class AnswerTrendFragment extends Fragment implements IAnswerTrendView ,View.OnClickListener{

    /**
     * The One to Four names line up by row: qOne, imageOne and oneLayout make up row 1, and so on.
     */
    private TextView qOne,qTwo,qThree,qFour;

    private ImageView imageOne,imageTwo,imageThree,imageFour;

    private RelativeLayout oneLayout,twoLayout,threeLayout,fourLayout;

    private AnswerTrendPresenter answerTrendPresenter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        answerTrendPresenter = new AnswerTrendPresenter(this);

        //判断接受过来的值
        if (getArguments() != null){
            Bundle bundle = getArguments();
            answerTrendPresenter.setEntityToModel((IndexAnswerEntity)bundle.getSerializable("indexAnswerEntity"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_trend_layout,container,false);

        initView(view);

        // Must come after initView, because the title and visibility setters below use the view
        // fields that initView assigns.
        answerTrendPresenter.setViewData();

        return view;
    }

    private void initView(View view){
        qOne = (TextView)view.findViewById(R.id.question_one);
        qTwo = (TextView)view.findViewById(R.id.question_two);
        qThree = (TextView)view.findViewById(R.id.question_three);
        qFour = (TextView)view.findViewById(R.id.question_four);

        imageOne = (ImageView)view.findViewById(R.id.left_icon_one);
        imageTwo = (ImageView)view.findViewById(R.id.left_icon_two);
        imageThree = (ImageView)view.findViewById(R.id.left_icon_three);
        imageFour = (ImageView)view.findViewById(R.id.left_icon_four);

        oneLayout = (RelativeLayout)view.findViewById(R.id.one_layout);
        twoLayout = (RelativeLayout)view.findViewById(R.id.two_layout);
        threeLayout = (RelativeLayout)view.findViewById(R.id.three_layout);
        fourLayout = (RelativeLayout)view.findViewById(R.id.four_layout);

        // All four rows share this fragment as their click listener, and onClick tells them apart
        // by view id.
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        fourLayout.setOnClickListener(this);
    }


    @Override
    public void setQuestionOneTitle(String subject) {
        qOne.setText(subject);
    }

    @Override
    public void setQuestionTwoTitle(String subject) {
        qTwo.setText(subject);
    }

    @Override
    public void setQuestionThreeTitle(String subject) {
        qThree.setText(subject);
    }

    @Override
    public void setQuestionFourTitle(String subject) {
        qFour.setText(subject);
    }

    @Override
    public void intentToInfoActivity(AnswerEntity answerEntity) {
        // Only the entity is sent; position and answerCategoriesId, which AnswerDetailsFragment
        // adds, are not set here.
        Intent intent = new Intent(getActivity(),AnswerInfoActivity.class);
        intent.putExtra("answerEntity",answerEntity);
        startActivity(intent);
    }



    @Override
    public void setImageOneVisibility(int visibility) {
        // visibility is a View constant such as VISIBLE or GONE; setVisibility runs only when the
        // value actually changes, and the other three icon setters do the same.
        if (imageOne.getVisibility() != visibility){
            imageOne.setVisibility(visibility);
        }
    }

    @Override
    public void setImageTwoVisibility(int visibility) {
        if (imageTwo.getVisibility() != visibility){
            imageTwo.setVisibility(visibility);
        }
    }

    @Override
    public void setImageThreeVisibility(int visibility) {
        if (imageThree.getVisibility() != visibility){
            imageThree.setVisibility(visibility);
        }
    }

    @Override
    public void setImageFourVisibility(int visibility) {
        if (imageFour.getVisibility() != visibility){
            imageFour.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each row id to its number, so tapping two_layout calls handleLayoutClick(2); any
        // other id is ignored.
        switch (v.getId()){
            case R.id.one_layout:
                answerTrendPresenter.handleLayoutClick(1);
                break;

            case R.id.two_layout:
                answerTrendPresenter.handleLayoutClick(2);
                break;

            case R.id.three_layout:
                answerTrendPresenter.handleLayoutClick(3);
                break;

            case R.id.four_layout:
                answerTrendPresenter.handleLayoutClick(4);
                break;
            default:
                break;
        }
    }
}
