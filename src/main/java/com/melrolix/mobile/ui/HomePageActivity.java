/*
 * Builds the home screen: a grid of menu entries parsed from the "home" XML, three account text
 * lines filled from saved preferences, two account buttons, and a rotating banner strip. onCreate
 * looks up views, wires the buttons, builds banners as images or as scrolling text depending on
 * screen height, then fills the grid; if the menu list is empty it shows a toast and stops before
 * the grid gets an adapter. Banner rotation has two sources that share the index field and
 * bannerViewCollection: a background thread posts message 0 to the handler on a fixed period, and
 * a horizontal fling on a banner reaches onFling through the GestureDetector via onTouch. Taps on
 * grid items, banners and buttons open InfoViewActivity through changeView, or open LoginActivity
 * when login is required and no desmobile value is saved.
 */
package com.melrolix.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolix.mobile.parser.Banner;
import com.melrolix.mobile.parser.DataBean;
import com.melrolix.mobile.parser.Parser;
import com.melrolix.mobile.util.BannerImageAnsyLoader;
import com.melrolix.mobile.util.ImageAnsyLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GridView homepageGridView = null; // 首页应用列表
    private TextView costText = null; // 本月话费
    private TextView freeText = null; // 余额
    private TextView flowText = null; // 流量
    private Button costButton = null; // 充值按钮
    private Button flowButton = null; // 变更按钮

    private FrameLayout bannerLayout = null; //广告区域
    /**
     * Outer container of the banner strip; initBanner sets it GONE when no banners parse and
     * VISIBLE otherwise.
     */
    private FrameLayout bannerParentLayout = null;
    private ViewGroup bannerPointGroup = null; //广告标识点区域
    private ImageAnsyLoader imageAnsyLoader = null;                //图片下载器
    private BannerImageAnsyLoader bannerImageAnsyLoader = null;    //banner图片下载器
    /**
     * Null until onCreate parses the menu; the adapter and the grid click listener both read it by
     * position, so the list must stay in step with what the grid shows.
     */
    private List<DataBean> itemList = null;// GridView数据列表
    private List<Banner> bannerList = null;    //banner列表
    /**
     * Holds one view per entry of bannerList at the same index; the rotation code and the
     * indicator dots both address it through the field index.
     */
    private View[] bannerViewCollection = null; //广告对象数组

    private GridViewAdapter adapter = null;            //GridView适配器

    /**
     * Built with this activity as its listener, so a fling on a banner view ends up in onFling
     * below.
     */
    private GestureDetector detector = new GestureDetector(this);        //手势检测器
    /**
     * Names the visible banner; goNext, goPrevious and the handler wrap it so it stays between 0
     * and bannerViewCollection.length - 1.
     */
    private int index = 0;        //广告索引
    private Handler handler = null;    //UI线程消息处理器
    private Thread timer = null;    //广告轮播定时线程，页面销毁时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since every findViewById in initViewElement resolves
        // against it.
        this.setContentView(R.layout.homepage);
        imageAnsyLoader = new ImageAnsyLoader(this);
        bannerImageAnsyLoader = new BannerImageAnsyLoader(this);
        // Views must be looked up before the buttons get listeners and the banners are built,
        // because both steps use these fields.
        initViewElement();// 初始化控件
        initCostFlowIntegralButton();// 初始化按钮

        // 加载广告
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The height is in pixels. Screens taller than 700 px get image banners and shorter ones
        // get text banners; for example, a 1280 px tall display takes the image branch.
        if (screenHeight > 700) {
            initBanner("image");
        } else {
            initBanner("text");
        }

        // Only the "menu" section of the parsed home XML feeds the grid; a null result means
        // parsing failed or that section is absent.
        itemList = parseXmlData("menu");// 解析XML数据

        // Returning here leaves the grid with no adapter and no click listener, while the banners
        // and buttons set up above stay active.
        if (null == itemList || itemList.size() <= 0) {
            Toast.makeText(HomePageActivity.this, "当前网络环境异常，请调整网络后再进行尝试！", Toast.LENGTH_LONG).show();
            return;
        }

        adapter = new GridViewAdapter();

        homepageGridView.setAdapter(adapter);
        homepageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes itemList directly, which matches how the adapter built each
                // cell.
                DataBean bean = itemList.get(position);
                // Items without a URL do nothing when tapped.
                if (TextUtils.isEmpty(bean.getUrl())) {
                    return;
                }
                // An empty desmobile preference is what this code treats as not logged in.
                String desmobile = preference.getString("desmobile");
                Bundle bundle = new Bundle();
                bundle.putString("InfoURL", bean.getUrl());
                bundle.putString("ItemTitle", bean.getName());
                // Only URLs containing requiredlogin=true demand a login; LoginActivity receives
                // the same InfoURL and ItemTitle extras.
                if (bean.getUrl().contains("requiredlogin=true") && TextUtils.isEmpty(desmobile)) {
                    Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomePageActivity.this, InfoViewActivity.class);
                    intent.putExtras(bundle);
                    // The position suffix gives each grid item its own id in changeView; for
                    // example, position 3 yields ...infoviewactivity.3.
                    changeView(intent, "com.melrolix.mobile.ui.infoviewactivity." + position, "home");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text is refreshed on every resume, not only in onCreate, so values saved to
        // preferences while another screen was in front show up on return.
        initCostFlowIntegralText();// 初始化文本
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Interrupting wakes the timer thread from its sleep, and its catch block returns, so
            // the thread stops posting rotation messages.
            timer.interrupt();
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViewElement() {
        homepageGridView = (GridView) findViewById(R.id.homepage_gridview);
        costText = (TextView) findViewById(R.id.costtext);
        freeText = (TextView) findViewById(R.id.freetext);
        flowText = (TextView) findViewById(R.id.flowtext);
        costButton = (Button) findViewById(R.id.costbutton);
        flowButton = (Button) findViewById(R.id.flowbutton);
        bannerLayout = (FrameLayout) findViewById(R.id.banner_layout);
        bannerParentLayout = (FrameLayout) findViewById(R.id.banner_parent_layout);
    }

    /**
     * 创建banner
     *
     * @param flag 生成banner类型
     */
    private void initBanner(final String flag) {
        // flag selects which banner set the parser reads; the same flag later chooses the view
        // type and the timer period.
        bannerList = Parser.parseBannerXml(this, flag);    //解析广告XML文档
        if (null == bannerList || bannerList.isEmpty()) {
            bannerParentLayout.setVisibility(View.GONE);
            return;
        } else {
            bannerParentLayout.setVisibility(View.VISIBLE);
        }

        // Sized to bannerList so that view i belongs to banner i; removeAllViews clears any banner
        // views already in the frame.
        bannerViewCollection = new View[bannerList.size()];
        bannerLayout.removeAllViews();

        for (int i = 0; i < bannerList.size(); i++) {
            final Banner banner = bannerList.get(i);
            if ("text".equals(flag)) {
                // Text banners scroll as a marquee: one line, horizontal scrolling, MARQUEE
                // ellipsizing and a repeat limit of Integer.MAX_VALUE.
                ScrollingTextView textView = new ScrollingTextView(this);
                textView.setText(banner.getText());
                textView.setBackgroundResource(R.drawable.textbanner_bg);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(2, 5, 2, 5);
                textView.setTextSize(15);
                textView.setSingleLine();
                textView.setHorizontallyScrolling(true);
                textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.invalidate();
                // Touches go to onTouch, which feeds the gesture detector so that a fling can
                // change the banner.
                textView.setOnTouchListener(this);
                textView.setLongClickable(true);
                bannerViewCollection[i] = textView;
            } else if ("image".equals(flag)) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // The icon URL serves as the tag, so the load callback can find this view with
                // findViewWithTag(imageURL); banner_loading shows until a bitmap is set.
                image.setTag(banner.getIconurl());
                image.setImageResource(R.drawable.banner_loading);
                float density = this.getResources().getDisplayMetrics().density;
                // Converts 1 dp to whole pixels, rounding to nearest. oneDp * 20 is then a 20 dp
                // inset. For example, density 1.5 gives (int)(1.5 + 0.5) = 2, so the inset is 40
                // px.
                int oneDp = (int) (density + 0.5f);
                int imageviewwidth = this.getWindowManager().getDefaultDisplay().getWidth() - oneDp * 20;
                // The height keeps a 443:148 width-to-height ratio of the inset width. For
                // example, a 720 px wide screen at density 2 gives 720 - 40 = 680 wide and 680 *
                // 148 / 443 = 227 px high after integer division.
                int imageviewheight = imageviewwidth * 148 / 443;
                image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageviewheight));
                image.invalidate();
                image.setOnTouchListener(this);
                image.setLongClickable(true);
                bannerViewCollection[i] = image;
            }
            // Long-press detection stays on, but onLongPress is empty, so a long press has no
            // effect.
            detector.setIsLongpressEnabled(true);
            // Each listener captures its own final banner, so a tap opens that banner's URL and
            // name.
            bannerViewCollection[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("InfoURL", banner.getUrl());
                    bundle.putString("ItemTitle", banner.getName());
                    Intent intent = new Intent(HomePageActivity.this, InfoViewActivity.class);
                    intent.putExtras(bundle);
                    // The current Date in the id makes the changeView id depend on the time of the
                    // tap, unlike grid items, which reuse their position.
                    changeView(intent, "com.melrolix.mobile.ui.infoviewactivity." + new Date(), "home");
                }
            });
        }

        // Views are added from last to first, so element 0 is added last and sits on top of the
        // FrameLayout. Only element 0, the one that index and dot 0 name, starts VISIBLE; every
        // other banner starts GONE until the rotation or a fling shows it.
        for (int j = bannerViewCollection.length; j > 0; j--) {
            if (j == 1) {
                bannerViewCollection[j - 1].setVisibility(View.VISIBLE);
            } else {
                bannerViewCollection[j - 1].setVisibility(View.GONE);
            }
            bannerLayout.addView(bannerViewCollection[j - 1]);
        }

        // Indicator dots are built only for image banners; with text banners bannerPointGroup
        // stays null, and the rotation code skips the dot update.
        if ("image".equals(flag)) {
            bannerPointGroup = (ViewGroup) findViewById(R.id.bannerpointgroup);
            for (int j = 0; j < bannerViewCollection.length; j++) {
                ImageView imagePoint = new ImageView(this);
                // Each dot is 18x18 px with a 10 px left margin; dot 0 starts selected to match
                // the first banner, which starts visible.
                LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(18, 18);
                rp.setMargins(10, 0, 0, 0);
                imagePoint.setLayoutParams(rp);
                imagePoint.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (j == 0) {
                    imagePoint.setBackgroundResource(R.drawable.banner_point_selected);
                } else {
                    imagePoint.setBackgroundResource(R.drawable.banner_point_unselected);
                }
                bannerPointGroup.addView(imagePoint);
            }
            for (int i = 0; i < bannerViewCollection.length; i++) {
                Banner banner = bannerList.get(i);
                // The banner version is passed as a string along with the URL. A non-null return
                // is set on the view at once, and a bitmap delivered later is applied by
                // OnImageLoadComplete.
                Bitmap bm = bannerImageAnsyLoader.loadImage(banner.getIconurl(), banner.getVersion() + "", new BannerImageAnsyLoader.ImageAnsyLoadListener() {
                    @Override
                    public void OnImageLoadError(String errorMessage) {
                    }

                    @Override
                    public void OnImageLoadComplete(String imageURL, Bitmap bm) {
                        // The view is found by its URL tag rather than by index, because the
                        // callback receives only the URL.
                        ImageView temp = (ImageView) bannerLayout.findViewWithTag(imageURL);
                        temp.setImageBitmap(bm);
                        int imageviewwidth = HomePageActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                        float density = HomePageActivity.this.getResources().getDisplayMetrics().density;
                        int oneDp = (int) (density + 0.5f);
                        // Recomputes the same height used at creation: the screen width minus a 20
                        // dp inset, times 148 / 443.
                        int imageviewheight = (imageviewwidth - oneDp * 20) * 148 / 443;
                        temp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageviewheight));
                        temp.invalidate();
                    }

                });
                if (null != bm) {
                    ((ImageView) bannerViewCollection[i]).setImageBitmap(bm);
                }
            }
        }

        // Sends message 0 every 20 s for text banners or 15 s for image banners. An interrupted
        // sleep ends the thread (onDestroy interrupts it). The first message goes out only after a
        // full sleep, and by then the handler field below has been assigned.
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if ("text".equals(flag)) {
                            Thread.sleep(20000);
                        } else {
                            Thread.sleep(15000);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    HomePageActivity.this.handler.sendMessage(HomePageActivity.this.handler.obtainMessage(0));
                }
            }
        });
        timer.start();

        // The handler binds to the thread that creates it, which is the UI thread during onCreate,
        // so the view changes in handleMessage run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 causes a step; the body then matches goNext and moves forward one
                // banner with push-left animations.
                if (msg.what != 0) {
                    return;
                }
                bannerViewCollection[index].startAnimation(AnimationUtils.loadAnimation(HomePageActivity.this, R.anim.push_left_out));
                bannerViewCollection[index].setVisibility(View.GONE);
                index++;
                // Wraps from the last banner back to the first; with three banners, index runs 0,
                // 1, 2, 0.
                if (index > bannerViewCollection.length - 1) {
                    index = 0;
                }
                bannerViewCollection[index].startAnimation(AnimationUtils.loadAnimation(HomePageActivity.this, R.anim.push_left_in));
                bannerViewCollection[index].setVisibility(View.VISIBLE);

                if (null != bannerPointGroup) {
                    // Every dot is first set to selected, then every dot except the one at index
                    // is reset, so exactly one stays selected. index % bannerList.size() equals
                    // index, because index stays below that size.
                    for (int i = 0; i < bannerViewCollection.length; i++) {
                        ((ImageView) bannerPointGroup.getChildAt(i)).setBackgroundResource(R.drawable.banner_point_selected);
                        if (index % bannerList.size() != i) {
                            ((ImageView) bannerPointGroup.getChildAt(i)).setBackgroundResource(R.drawable.banner_point_unselected);
                        }
                    }
                }
            }
        };
    }

    /**
     * 初始化文本
     */
    public void initCostFlowIntegralText() {
        // Any saved desmobile value counts as logged in; the three figures then come from
        // preferences, trimmed, with their units appended.
        if (!"".equals(preference.getString("desmobile"))) {
            costText.setText("本月话费:" + preference.getString("costtext").trim() + "元");
            freeText.setText("余额:" + preference.getString("freetext").trim() + "元");
            flowText.setText("本月总流量：" + preference.getString("flowtext").trim() + "M");
        } else {
            costText.setText("本月话费:--");
            freeText.setText("余额:--");
            flowText.setText("本月总流量：--");
        }

    }

    /**
     * 初始化按钮
     */
    private void initCostFlowIntegralButton() {
        // Without a saved desmobile, the tap opens LoginActivity with the same extras, including
        // key costurl. When logged in, an empty costurl makes the tap do nothing.
        costButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String costurl = preference.getString("costurl");
                Bundle bundle = new Bundle();
                bundle.putString("InfoURL", costurl);
                bundle.putString("key", "costurl");
                bundle.putString("ItemTitle", "充值");
                if (TextUtils.isEmpty(preference.getString("desmobile"))) {
                    Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(costurl)) {
                        Intent intent = new Intent(HomePageActivity.this, InfoViewActivity.class);
                        intent.putExtras(bundle);
                        changeView(intent, "com.melrolix.mobile.ui.infoviewactivity.cost", "home");
                    }
                }
            }
        });
        // Same flow as the cost button, but using the flowurl preference and the key flowurl.
        flowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String flowurl = preference.getString("flowurl");
                Bundle bundle = new Bundle();
                bundle.putString("InfoURL", flowurl);
                bundle.putString("key", "flowurl");
                bundle.putString("ItemTitle", "变更");
                if (TextUtils.isEmpty(preference.getString("desmobile"))) {
                    Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(flowurl)) {
                        Intent intent = new Intent(HomePageActivity.this, InfoViewActivity.class);
                        intent.putExtras(bundle);
                        changeView(intent, "com.melrolix.mobile.ui.infoviewactivity.flow", "home");
                    }
                }
            }
        });
    }

    /**
     * 解析XML数据
     *
     * @param key xml标记名称
     * @return ArrayList<DataBean> 数据列表
     */
    private ArrayList<DataBean> parseXmlData(String key) {
        try {
            // The whole "home" XML is parsed every time, and only the section named by key is
            // returned.
            LinkedHashMap<String, ArrayList<DataBean>> map = Parser.parseXML(this, "home");
            if (map != null) {
                return map.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HomepageActivity", "parseXmlData " + e.getClass().getName());
            Log.e("HomepageActivity", "parseXmlData " + e.getMessage());
        }
        return null;
    }

    class GridViewAdapter extends BaseAdapter {
        /**
         * Built-in fallback icons for the first eight grid positions, used when the loader returns
         * no bitmap.
         */
        int[] ids = {
                R.drawable.gridview_1,
                R.drawable.gridview_2,
                R.drawable.gridview_3,
                R.drawable.gridview_4,
                R.drawable.gridview_5,
                R.drawable.gridview_6,
                R.drawable.gridview_7,
                R.drawable.gridview_8
        };

        @Override
        public int getCount() {
            // The adapter is created only after onCreate has checked that itemList is non-null and
            // non-empty.
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder vh = null;
            // Cells are recycled. A new cell is inflated and stores its ViewHolder as its tag; a
            // reused cell has its old image and text cleared first, so stale content does not
            // show.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(HomePageActivity.this).inflate(R.layout.gridview_item, null);
                vh.itemImage = (ImageView) convertView.findViewById(R.id.gridview_itemimage);
                vh.itemText = (TextView) convertView.findViewById(R.id.gridview_itemtext);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                vh.itemImage.setImageBitmap(null);
                vh.itemText.setText(null);
            }

            DataBean bean = itemList.get(position);
            vh.itemText.setText(bean.getName());//设置文本
            vh.itemImage.setTag(bean.getIcon());// 保证图片和下载线程一一对应

            // The callback looks up the cell by URL tag because a recycled cell may now show a
            // different item; when no view carries that tag, the bitmap is not applied.
            Bitmap bm = imageAnsyLoader.loadImage(bean.getIcon(), new ImageAnsyLoader.ImageAnsyLoadListener() {
                @Override
                public void OnImageLoadError(String errorMessage) {
                }

                @Override
                public void OnImageLoadComplete(String imageURL, Bitmap bm) {
                    ImageView temp = (ImageView) homepageGridView.findViewWithTag(imageURL);
                    if (null != temp) {
                        temp.setImageBitmap(bm);
                    }
                }
            });
            // 显示已加载图片
            if (null != bm) {
                vh.itemImage.setImageBitmap(bm);
            }
            // 显示默认资源图片
            else if (position < ids.length) {
                // For example, position 2 without a bitmap shows gridview_3, while positions 8 and
                // above fall through to ic_launcher.
                vh.itemImage.setImageResource(ids[position]);
            }
            // 显示应用图标
            else {
                vh.itemImage.setImageResource(R.drawable.ic_launcher);
            }

            return convertView;
        }
    }

    /**
     * Holds one cell's child views so that recycled cells skip repeated findViewById calls.
     */
    class ViewHolder {
        private ImageView itemImage = null;
        private TextView itemText = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the horizontal velocity decides the direction: a leftward fling (negative) shows
        // the next banner, a rightward one shows the previous banner, and zero leaves the event
        // unconsumed.
        if (velocityX < 0) {
            goNext();
        } else if (velocityX > 0) {
            goPrevious();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the detector returns false, the view's own touch handling still runs, which is how
        // a plain tap reaches the banner's click listener; a fling that the detector consumes does
        // not reach it.
        return detector.onTouchEvent(event);
    }

    /**
     * Steps forward one banner with push-left animations, wrapping from the last banner to 0, and
     * moves the selected dot. It shares index with the timer handler, so a fling and a timed step
     * both count from the same banner.
     */
    public void goNext() {
        bannerViewCollection[index]
                .startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        bannerViewCollection[index].setVisibility(View.GONE);
        index++;
        if (index > bannerViewCollection.length - 1) {
            index = 0;
        }
        bannerViewCollection[index].startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_in));
        bannerViewCollection[index].setVisibility(View.VISIBLE);

        if (null != bannerPointGroup) {
            for (int i = 0; i < bannerViewCollection.length; i++) {
                ((ImageView) bannerPointGroup.getChildAt(i)).setBackgroundResource(R.drawable.banner_point_selected);
                if (index % bannerList.size() != i) {
                    ((ImageView) bannerPointGroup.getChildAt(i)).setBackgroundResource(R.drawable.banner_point_unselected);
                }
            }
        }
    }

    /**
     * Mirrors goNext: it steps back with push-right animations and wraps from 0 to the last
     * banner; for example, with four banners, 0 goes to 3.
     */
    public void goPrevious() {
        bannerViewCollection[index]
                .startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        bannerViewCollection[index].setVisibility(View.GONE);
        index--;
        if (index < 0) {
            index = bannerViewCollection.length - 1;
        }
        bannerViewCollection[index].startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_in));
        bannerViewCollection[index].setVisibility(View.VISIBLE);

        if (null != bannerPointGroup) {
            for (int i = 0; i < bannerViewCollection.length; i++) {
                ((ImageView) bannerPointGroup.getChildAt(i)).setBackgroundResource(R.drawable.banner_point_selected);
                if (index % bannerList.size() != i) {
                    ((ImageView) bannerPointGroup.getChildAt(i)).setBackgroundResource(R.drawable.banner_point_unselected);
                }
            }
        }

    }
}
