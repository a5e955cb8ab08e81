/*
 * Shows the user's invite details: reward amount, disciple counts, income, level, invite code and
 * a rotating banner strip, with pull-to-refresh and sharing. onCreate builds the views, then
 * loadInviteInfo puts any cached InviteInfo into inviteInfo and starts an InviteLoadTask tied to
 * the scroll view, and bindInviteInfo copies that value into the views. bindInviteInfo also fills
 * the share fields that shareTo reads when onShareSelected picks a channel. The handler and
 * bannerRotator are shared state: showBanners reschedules the rotator each time banners are bound.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.UrlOpener;
import cn.briletia.coupon.R;
import cn.briletia.coupon.d.ApiUrls;
import cn.briletia.coupon.d.CacheUtil;
import cn.briletia.coupon.e.InviteLoadTask;
import cn.briletia.coupon.f.InviteHelper;
import cn.briletia.coupon.f.LoadingHelper;
import cn.briletia.coupon.model.BannerList.Banner;
import cn.briletia.coupon.model.InviteInfo;
import cn.briletia.coupon.widget.CirclePageIndicator;
import cn.briletia.coupon.widget.OnShareSelectListener;
import cn.briletia.coupon.widget.loopviewpager.LoopViewPager;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareController;
import cn.briletia.share.ShareEntity;
import cn.briletia.share.ShareManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class InviteActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ScrollView>, OnShareSelectListener {
    private TextView moneyText, bonusText, grandBonusText, disciplesText,
            grandDisciplesText, disciplesGoldText, allDisciplesText,
            allBonusText, disciplesBonusText, codeText, levelNeedText,
            levelText;
    private PullToRefreshScrollView scrollView;
    private View inviteButton, rankEntry, levelEntry, incomeEntry,
            questionIcon, bannerContainer, dividerView;

    BannerPagerAdapter bannerAdapter;
    LoopViewPager bannerPager;
    CirclePageIndicator pageIndicator;
    InviteInfo inviteInfo;
    /**
     * Created while the activity is built, so it posts to that thread's looper, which is where the
     * views are touched.
     */
    Handler handler = new Handler();
    /**
     * Holds a reference to this activity; it is only posted through handler in showBanners.
     */
    Runnable bannerRotator = new BannerRotator(this);

    /**
     * Copied from inviteInfo in bindInviteInfo and still null until a non-null value has been
     * bound; shareTo turns null or empty values into empty strings.
     */
    private String shareTitle, shareContent, shareImage, shareUrl;

    /**
     * Every pull reloads the cached value and starts a new InviteLoadTask through loadInviteInfo.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        loadInviteInfo();
    }

    /**
     * Nothing is written into outState, and the superclass implementation is not called.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadInviteInfo();
        // loadInviteInfo has already assigned the cached value by this point, so cached data is
        // shown at once; with nothing cached this call does nothing.
        bindInviteInfo();
    }

    /**
     * A null view is ignored; the listener is built with this activity and the banner it opens.
     */
    void setBannerClickListener(View view, final Banner banner) {
        if (view != null) {
            view.setOnClickListener(new BannerClickListener(this, banner));
        }
    }

    /**
     * Builds a web-page share entity from the fields set in bindInviteInfo, using empty strings
     * for missing values, and asks for Weibo to receive an image element instead. A controller is
     * fetched for the chosen channel on each call.
     */
    private void shareTo(ShareChannel channel) {
        ShareController con = ShareManager.getInstance(this).getController(this, channel);
        ShareEntity entity = new ShareEntity(ShareEntity.Type.WEBVIEW);
        entity.setTitle(TextUtils.isEmpty(shareTitle) ? "" : shareTitle)
                .setSummary(TextUtils.isEmpty(shareContent) ? "" : shareContent)
                .setUrl(TextUtils.isEmpty(shareUrl) ? "" : shareUrl)
                .setImageByNetUrl(TextUtils.isEmpty(shareImage) ? "" : shareImage).setCustomElement(ShareChannel.WEIBO, ShareEntity.Type.IMAGE);
        // these channels share the bundled launcher icon instead of the remote image
        if (channel == ShareChannel.WEIBO || channel == ShareChannel.FRIEND_CIRCLE || channel == ShareChannel.WEIXIN) {
            entity.setImageByLocalRes(R.drawable.ic_launcher);
        }
        con.share(entity);
    }

    protected void initViews() {
        setTitle("邀请");
        dividerView = this.findViewById(R.id.divider);
        inviteButton = this.findViewById(R.id.tv_invite);
        moneyText = (TextView) super.findViewById(R.id.tv_money);
        bonusText = (TextView) super.findViewById(R.id.tv_bonus);
        grandBonusText = (TextView) super.findViewById(R.id.tv_grand_bonus);
        disciplesText = (TextView) super.findViewById(R.id.tv_disciples);
        grandDisciplesText = (TextView) super.findViewById(R.id.tv_grand_disciples);
        disciplesGoldText = (TextView) super.findViewById(R.id.tv_disciple_gold_income);
        allBonusText = (TextView) super.findViewById(R.id.tv_all_bonus);
        allDisciplesText = (TextView) super.findViewById(R.id.tv_all_disciples);
        codeText = (TextView) super.findViewById(R.id.tv_code);
        incomeEntry = super.findViewById(R.id.ll_disciple_total_income);
        scrollView = (PullToRefreshScrollView) super.findViewById(R.id.scrollview);
        disciplesBonusText = (TextView) super.findViewById(R.id.tv_disciples_bonus);
        questionIcon = super.findViewById(R.id.iv_question);
        levelNeedText = (TextView) super.findViewById(R.id.tv_level_need_num);
        levelText = (TextView) super.findViewById(R.id.tv_level);
        rankEntry = super.findViewById(R.id.ll_disciple_rank);
        levelEntry = super.findViewById(R.id.ll_level);
        bannerContainer = super.findViewById(R.id.fl_page_container);

        // Every listener is this activity, so clicks arrive in onClick and are dispatched by view
        // id.
        inviteButton.setOnClickListener(this);
        incomeEntry.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        rankEntry.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        levelEntry.setOnClickListener(this);

        // This activity is passed here and implements the pull-to-refresh listener, whose
        // onRefresh reloads the data.
        LoadingHelper.initRefreshView(scrollView, this, null);

        bannerAdapter = new BannerPagerAdapter(this);
        bannerPager = (LoopViewPager) this.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
        bannerPager.setScrollDuration(600);
        // The listener is given this activity so that page changes can reach its pager and
        // indicator.
        bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    /**
     * Runs on create and on each pull. inviteInfo is replaced with the cached value, which may be
     * null, before the task is even bound, and LoadingHelper ties the task to the scroll view's
     * refresh state.
     */
    protected void loadInviteInfo() {
        InviteLoadTask inviteTask = new InviteLoadTask(this, ApiUrls.inviteInfo());
        inviteInfo = (InviteInfo) CacheUtil.get(ApiUrls.inviteInfo());
        inviteTask.setCallback(new InviteInfoCallback(this, inviteTask));
        LoadingHelper.bindTask(inviteTask, scrollView, false);
        inviteTask.execute();
    }

    private void openActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * A null or empty array hides the banner frame and shows the plain divider; otherwise the two
     * swap. Scrolling is turned on and then off again for a single banner, so one banner stays
     * fixed while three can be swiped. Removing the rotator before posting it keeps repeated
     * binds, such as one per refresh, from stacking several rotators; the first rotation comes
     * 5000 ms later.
     */
    private void showBanners(Banner[] banners) {
        if (banners == null || banners.length == 0) {
            bannerContainer.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.VISIBLE);
            bannerAdapter.setBanners(banners);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setScrollingEnable(true);
            bannerPager.setCurrentItem(0);
            if (banners != null && banners.length <= 1) {
                bannerPager.setScrollingEnable(false);
            }
            handler.removeCallbacks(bannerRotator);
            handler.postDelayed(bannerRotator, 5000);
        }
    }

    /**
     * The dialog explains the disciple reward and has only a confirm button that closes it; it is
     * not shown once the activity is finishing.
     */
    private void showInviteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("邀请");
        dialog.setMessage("收徒奖励是指徒弟做任务赚钱，您也可获得该收入的一定比例作为额外奖励");
        dialog.setPositiveButton("确定", null);
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Nothing happens for a null banner or an empty URL. Type 0 opens WebViewActivity with the URL
     * and sharing turned on, type 1 goes to UrlOpener, and type 3 fires a browsable ACTION_VIEW
     * intent, but only for URLs with the BDcoupon prefix. Any other type, 2 included, is ignored.
     * Exceptions, such as no activity handling the URI, are caught and logged at debug level.
     */
    protected void onBannerClick(final Banner banner) {
        if (banner != null && !StringUtils.isEmpty(banner.getUrl())) {
            try {
                int bannerType = banner.getType();
                String bannerUrl = banner.getUrl();
                switch (bannerType) {
                    case 0:
                        Intent intentWebView = new Intent();
                        intentWebView.putExtra("extra_url",
                                bannerUrl);
                        intentWebView.putExtra("extra_share",
                                true);
                        intentWebView.setClass(InviteActivity.this,
                                WebViewActivity.class);
                        InviteActivity.this.startActivity(intentWebView);
                        break;
                    case 1:
                        UrlOpener.open(this, bannerUrl);
                        break;
                    case 3:
                        if (bannerUrl.startsWith("BDcoupon")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            Uri uri = Uri.parse(bannerUrl);
                            intent.setData(uri);
                            this.startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                if (e != null) {
                    Log.d("qimai", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    /**
     * A null inviteInfo leaves every view as it is. String fields checked with isEmpty become
     * blank text, not a literal null with a suffix: a tudi_rate of 10 gives 10% in one view and
     * 10% plus the task-reward suffix in another, and a user_level of 3 gives Lv3. Count and
     * income fields are joined to their text as they are.
     */
    protected void bindInviteInfo() {
        if (inviteInfo != null) {
            moneyText.setText("" + inviteInfo.invite_shifu_reward);
            bonusText.setText(StringUtils.isEmpty(inviteInfo.tudi_rate) ? "" : (inviteInfo.tudi_rate + "%"));
            grandBonusText.setText(StringUtils.isEmpty(inviteInfo.tusun_rate) ? "" : (inviteInfo.tusun_rate + "%任务奖励"));
            levelNeedText.setText(StringUtils.isEmpty(inviteInfo.next_shitu_level_tudi_no) ? "" : ("升级还需"
                    + inviteInfo.next_shitu_level_tudi_no + "人"));
            levelText.setText(StringUtils.isEmpty(inviteInfo.user_level) ? "" : ("Lv" + inviteInfo.user_level));
            disciplesText.setText(inviteInfo.tudi_no + "人");
            grandDisciplesText.setText(inviteInfo.tusun_no + "人");
            disciplesGoldText.setText(inviteInfo.invite_income + "元");
            allDisciplesText.setText("" + inviteInfo.total_no);
            allBonusText.setText("" + inviteInfo.total_income);
            disciplesBonusText.setText(StringUtils.isEmpty(inviteInfo.tudi_rate) ? "" : (inviteInfo.tudi_rate + "%任务奖励"));
            shareTitle = inviteInfo.share_title;
            shareContent = inviteInfo.share_content;
            shareImage = inviteInfo.share_img;
            shareUrl = inviteInfo.share_url;

            // The reward and code go into an HTML string in which only the code is wrapped in a
            // colored font tag; Html.fromHtml turns it into styled text.
            String code = inviteInfo.invite_code;
            String inviteHtml = "免费赠送"
                    + inviteInfo.invite_shifu_reward
                    + "元红包给朋友，领取的同时成为您的徒弟，您的邀请码：<font color='#e44438'>" + code + "</font>";
            codeText.setText(Html.fromHtml(inviteHtml));
            // Runs last, after the share fields are set, so a banner failure in showBanners cannot
            // leave sharing without data.
            showBanners(inviteInfo.banner);
        }
    }

    /**
     * The income entry opens RecordesActivity at page index 2, while rank and level open their own
     * screens; any other id goes to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question:
                showInviteDialog();
                break;
            case R.id.tv_invite:
                InviteHelper.startInvite(this);
                break;
            case R.id.ll_disciple_total_income:
                Intent intentInviteRecordes = new Intent(this,
                        RecordesActivity.class);
                intentInviteRecordes.putExtra(
                        "extra_page_index", 2);
                this.startActivity(intentInviteRecordes);
                break;
            case R.id.ll_disciple_rank:
                openActivity(DiscipleRankActivity.class);
                break;
            case R.id.ll_level:
                openActivity(LevelActivity.class);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * flag is the view id of the chosen share option; ids other than the four listed are ignored.
     */
    @Override
    public void onShareSelected(int flag) {
        switch (flag) {
            case R.id.weixin:
                shareTo(ShareChannel.WEIXIN);
                break;
            case R.id.friend_circle:
                shareTo(ShareChannel.FRIEND_CIRCLE);
                break;
            case R.id.weibo:
                shareTo(ShareChannel.WEIBO);
                break;
            case R.id.qq:
                shareTo(ShareChannel.QQ);
                break;
            default:
                break;
        }
    }
}
