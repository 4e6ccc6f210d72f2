/*
 * Presents one JiaChiEntity in a detail view. PlusInfoModel holds the entity, the "witch" mode and
 * the blessed flag, and IPlusInfoView receives the UI changes. handleIntent fills the model from
 * the launching Intent, and setData, handleDeleteLayoutUI and showBigImage then read that entity
 * back from the model. Token callbacks route the action strings "blessings", "delete" and "chanel"
 * either to a model network call or to the view. setDataFromJiaChiEntity picks one of three
 * layouts depending on whether the entity has images and a message.
 */
package com.cyroto.shiqi.forum.plus.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.plus.model.PlusInfoModel;
import com.cyroto.shiqi.forum.plus.view.IPlusInfoView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlusInfoPresenter implements IPresenter{

    private IPlusInfoView iPlusInfoView;

    /**
     * Created in the constructor, one per presenter; it holds the state that the methods below
     * share.
     */
    private PlusInfoModel plusInfoModel;


    public PlusInfoPresenter(IPlusInfoView iPlusInfoView) {
        this.iPlusInfoView = iPlusInfoView;
        plusInfoModel = new PlusInfoModel();
    }

    public void  init() {
        plusInfoModel.init();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter presenter, String action) {
        // Actions are handled as in onCorrectToken, which also ignores unknown actions, so a new
        // action must be handled in both places. The passed presenter is
        // ignored and this one is used.
        if (action.equals("blessings")) {
            plusInfoModel.getBlessingsOnNet(token,this);
        } else if (action.equals("delete")) {
            iPlusInfoView.deleteJiaChiMethod(this,token,true);
        } else if (action.equals("chanel")) {
            iPlusInfoView.getChanelNameData(token);
        }
    }

    @Override
    public void onFailedGetToken(IPresenter presenter) {

    }

    /**
     * This callback gets no presenter argument, so for "delete" the view always receives this
     * presenter; action must be non-null because equals is called on it.
     */
    @Override
    public void onCorrectToken(String token, String action) {
        if (action.equals("blessings")) {
            plusInfoModel.getBlessingsOnNet(token,this);
        } else if (action.equals("delete")) {
            iPlusInfoView.deleteJiaChiMethod(this,token,true);
        } else if (action.equals("chanel")) {
            iPlusInfoView.getChanelNameData(token);
        }
    }

    @Override
    public void reLogin() {
        iPlusInfoView.reLogin();
    }


    public void  handleIntent(Intent intent) {
        // The intent must carry a "witch" extra, because a missing one leaves witch null and the
        // equals call below throws.
        String witch = intent.getStringExtra("witch");
        // Stored in the model so that setData can later compare it with "blessing".
        plusInfoModel.setWitch(intent.getStringExtra("witch"));
        JiaChiEntity jiaChiEntity;
        // For "bless" the extra holds a UserJoinBlessEntity, whose fields are copied into a new
        // JiaChiEntity marked as blessed by the user, with the fixed publisher name "用户". setData
        // uses the entity directly only for "blessing", so a "bless" launch still takes the
        // network path there.
        if (witch.equals("bless")) {
            plusInfoModel.setIsMyBless(true);
            UserJoinBlessEntity entity = (UserJoinBlessEntity) intent.getSerializableExtra("jiaChiEntity");
            jiaChiEntity = new JiaChiEntity();
            jiaChiEntity.setCount(entity.getBlessingCount());
            jiaChiEntity.setMessage(entity.getBlessingMessage());
            jiaChiEntity.setBlessedByUser(true);
            jiaChiEntity.setPublishByUserName("用户");
            jiaChiEntity.setBlessingId(entity.getBlessingId());
            jiaChiEntity.setImages(entity.getBlessingImages());
            jiaChiEntity.setUserId(entity.getUserId());
            jiaChiEntity.setBlessedByOfficial(entity.isBlessedByOfficial());
        } else {
            // Any other witch value expects the extra to already be a JiaChiEntity, and the cast
            // throws otherwise.
            jiaChiEntity = (JiaChiEntity) intent.getSerializableExtra("jiaChiEntity");
        }
        plusInfoModel.setJiaChiEntity(jiaChiEntity);
    }

    //处理删除按键界面
    public void  handleDeleteLayoutUI() {
        // userId is the text before the first comma of the saved "userInfo" string, e.g. "42,x"
        // gives "42"; a missing preference or one without a comma leaves it null.
        String userId = null;
        String userInfo = SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null);
        if (userInfo != null) {
            if (userInfo.contains(",")) {
                userId = userInfo.split(",")[0];
            }
        }
        // Categories come from locally saved data under the key "BlessingCategories" and are not
        // fetched here.
        List<BlessingCategories> blessingCategoriesList = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
        // The delete layout shows only when the model grants delete rights for the entity's
        // category and a user id was found; this reads the entity that handleIntent stored.
        if (plusInfoModel.isJurisdictionDelete(blessingCategoriesList, plusInfoModel.getJiaChiEntity().getBlessingCateGory()) && userId != null) {
            iPlusInfoView.setDeleteLayoutVisibility(View.VISIBLE);
        } else {
            iPlusInfoView.setDeleteLayoutVisibility(View.GONE);
        }
    }

    public void  setBlessingCount(String count) {
        iPlusInfoView.setBlessingCount(count);
    }


    //设置数据，witch 为 blessing 时直接使用传入值，否则从网络上请求
    public void  setData() {
        // Nothing happens when no entity is stored, so calling this before handleIntent has no
        // effect.
        if (plusInfoModel.getJiaChiEntity() != null) {
            if (plusInfoModel.getWitch().equals("blessing")) {
                setBlessingCount(String.valueOf(plusInfoModel.getJiaChiEntity().getCount()));
                setDataFromJiaChiEntity(plusInfoModel.getJiaChiEntity());
            } else {
                // The "blessings" action matches the branch in the token callbacks that calls
                // getBlessingsOnNet with this presenter.
                plusInfoModel.handleNetWork("blessings",this,false);
            }
        }
    }



    //解析数据赋值给控件
    public void  setDataFromJiaChiEntity(JiaChiEntity jiaChiEntity) {
        if (jiaChiEntity.getPublishByUserName() == null || TextUtils.isEmpty(jiaChiEntity.getPublishByUserName()) || jiaChiEntity.getPublishByUserName().toLowerCase().equals("null")) {
            setTitle("加持详情");
        }else {
            setTitle("加持详情");
        }
        // The user name is set only when it is non-null, non-empty and not the literal text
        // "null"; otherwise the view keeps whatever it already showed.
        if (jiaChiEntity.getPublishByUserName() != null && !jiaChiEntity.getPublishByUserName().equals("null") && !TextUtils.isEmpty(jiaChiEntity.getPublishByUserName())) {
            setUserName(jiaChiEntity.getPublishByUserName());
        }


        // The model's blessed flag is kept in step with the icon that is shown.
        if (jiaChiEntity.isBlessedByUser()) {
            plusInfoModel.setIsBlessed(true);
            showBlessIcon();
        } else {
            plusInfoModel.setIsBlessed(false);
            showUnBlessIcon();
        }

        // Only a stat of 0 makes the UI visible; any other value hides it but keeps its space,
        // because INVISIBLE is used rather than GONE.
        if (jiaChiEntity.getStat() == 0) {
            setUIVisibility(View.VISIBLE);
        } else {
            setUIVisibility(View.INVISIBLE);
        }

        String imageUrl = jiaChiEntity.getImages();
        String content = jiaChiEntity.getMessage();
        // An image string counts as present only if it is non-empty and not the literal "null" or
        // "(null)". With images, a non-null message selects layout one and a null message selects
        // layout two; without images, layout three shows just the message.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("null") && !imageUrl.equals("(null)")) {
            if (content != null) {
                iPlusInfoView.setOneLayoutVisibility(View.VISIBLE);
                iPlusInfoView.setTwoLayoutVisibility(View.GONE);
                iPlusInfoView.setThreeLayoutVisibility(View.GONE);
                if (imageUrl.contains("|")) {
                    // The pipe is escaped because split takes a regex. Split drops trailing empty
                    // parts, so "a|b" gives two URLs and hides the third slot, and "a|b|c" fills
                    // all three. Other counts, such as "a|" (one part) or four parts, load no
                    // image in this branch.
                    String[] images = imageUrl.split("\\|");
                    if (images.length == 2) {
                        plusInfoModel.showNetImage(iPlusInfoView.getOneImageIndexOne(), images[0]);
                        plusInfoModel.showNetImage(iPlusInfoView.getOneImageIndexTwo(), images[1]);
                        iPlusInfoView.setOneImageIndexThreeVisibility(View.INVISIBLE);
                    } else if (images.length == 3) {
                        plusInfoModel.showNetImage(iPlusInfoView.getOneImageIndexOne(), images[0]);
                        plusInfoModel.showNetImage(iPlusInfoView.getOneImageIndexTwo(), images[1]);
                        plusInfoModel.showNetImage(iPlusInfoView.getOneImageIndexThree(), images[2]);
                    }
                } else {
                    // A single URL fills slot one and hides slots two and three.
                    plusInfoModel.showNetImage(iPlusInfoView.getOneImageIndexOne(), imageUrl);
                    iPlusInfoView.setOneImageIndexTwoVisibility(View.INVISIBLE);
                    iPlusInfoView.setOneImageIndexThreeVisibility(View.INVISIBLE);
                }
                iPlusInfoView.setOneContent(jiaChiEntity.getMessage());
                // The master image is set only when blessedByOfficial is true, and no call here
                // resets it otherwise.
                if (jiaChiEntity.isBlessedByOfficial()) {
                    iPlusInfoView.setOneMasterImage(R.drawable.master_pre);
                }
            } else {
                iPlusInfoView.setOneLayoutVisibility(View.GONE);
                iPlusInfoView.setTwoLayoutVisibility(View.VISIBLE);
                iPlusInfoView.setThreeLayoutVisibility(View.GONE);
                if (imageUrl.contains("|")) {
                    String[] images = imageUrl.split("\\|");
                    if (images.length == 2) {
                        plusInfoModel.showNetImage(iPlusInfoView.getTwoImageIndexOne(),images[0]);
                        plusInfoModel.showNetImage(iPlusInfoView.getTwoImageIndexTwo(),images[1]);
                        iPlusInfoView.setTwoImageIndexThreeVisibility(View.INVISIBLE);
                    } else if (images.length == 3) {
                        plusInfoModel.showNetImage(iPlusInfoView.getTwoImageIndexOne(),images[0]);
                        plusInfoModel.showNetImage(iPlusInfoView.getTwoImageIndexTwo(),images[1]);
                        plusInfoModel.showNetImage(iPlusInfoView.getTwoImageIndexThree(),images[2]);
                    }
                } else {
                    plusInfoModel.showNetImage(iPlusInfoView.getTwoImageIndexOne(),imageUrl);
                    iPlusInfoView.setTwoImageIndexTwoVisibility(View.INVISIBLE);
                    iPlusInfoView.setTwoImageIndexThreeVisibility(View.INVISIBLE);
                }
                if (jiaChiEntity.isBlessedByOfficial()) {
                    iPlusInfoView.setTwoMasterImage(R.drawable.master_pre);
                }
            }
        } else {
            iPlusInfoView.setOneLayoutVisibility(View.GONE);
            iPlusInfoView.setTwoLayoutVisibility(View.GONE);
            iPlusInfoView.setThreeLayoutVisibility(View.VISIBLE);
            iPlusInfoView.setThreeContent(jiaChiEntity.getMessage());
            if (jiaChiEntity.isBlessedByOfficial()) {
                iPlusInfoView.setThreeMasterImage(R.drawable.master_pre);
            }
        }
    }


    //放大图片
    public void  showBigImage(ImageView imageView, int position) {
        // Builds the URL list from the same "|" format that setDataFromJiaChiEntity uses; without
        // a pipe the whole string becomes a single entry, even when it is null.
        ArrayList<String> imgs = new ArrayList<>();
        if (plusInfoModel.getJiaChiEntity().getImages() != null && plusInfoModel.getJiaChiEntity().getImages().contains("|")) {
            List<String> arrayList = Arrays.asList(plusInfoModel.getJiaChiEntity().getImages().split("\\|"));
            imgs.addAll(arrayList);
        } else {
            imgs.add(plusInfoModel.getJiaChiEntity().getImages());
        }
        // position is passed to the view unchanged, with no range check against imgs.
        iPlusInfoView.goImageBrowseActivity(position, imgs);
    }




    public void  setTitle(String title) {
        iPlusInfoView.setTitleText(title);
    }

    public void  setUserName(String userName) {
        iPlusInfoView.setUserNameText(userName);
    }

    public void  showBlessIcon() {
        iPlusInfoView.showBlessIcon();
    }

    public void  showUnBlessIcon() {
        iPlusInfoView.showUnBlessIcon();
    }

    public void  setUIVisibility(int visibility) {
        iPlusInfoView.setUIVisibility(visibility);
    }

    /**
     * Passes this presenter to the model's token check.
     */
    public void  checkToken() {
        plusInfoModel.checkToken(this);
    }

    public void  finishActivity() {
        iPlusInfoView.finishSelf();
    }

    public void  setIsLoginCallBack(boolean isLogin) {
        iPlusInfoView.setIsLoginCallBack(isLogin);
    }


}
