/*
 * Builds a two-row status panel showing the current screen name, a check marker and whether screen
 * and scroll collection are on. It keeps the WindowManager layout params for the panel, which
 * getParams returns. The constructor prepares the window params, display metrics and two rounded
 * background drawables. It then builds the first row, with the name and a ShapeView marker, and
 * the second row, with two labelled badges; both builders read those fields, so that order must be
 * kept. Setters change badge text and background, and writeScreenName posts text through a
 * Handler. Exceptions while building or updating are reported to ErrorReporter instead of thrown.
 */
package io.draveza.service.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.draveza.service.main.support.ErrorReporter;

/**
 * Debug 패널 뷰
 */
public class DebugPanelView extends LinearLayout {
    /**
     * All setup happens during construction. If it fails part way, the exception is reported and
     * the view keeps whatever rows were built before the failure.
     */
    public DebugPanelView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        try {


            /**
             * WindowManager.LayoutParams 은 View의 위치,크기,아래에 보일지 위에 보일지를 결졍하는 Params를 가짐
             *
             * FLAG_NOT_FOCUSABLE : 뷰에 포커스를 셋팅하지 않게하여, 배경에 있는 레이아웃의 Focus를 뺏어가지 않는다.
             * From API 26 TYPE_APPLICATION_OVERLAY is the only overlay type an app may add; FLAG_NOT_TOUCHABLE keeps
             * touches passing through, as the system makes them for TYPE_SYSTEM_OVERLAY.
             */
            windowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);

            // 중력(어디서 생겨나야하는지)
            windowParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Vertical orientation stacks the rows in the order they are added: firstLine on top,
            // secondLine below it.
            this.setOrientation(VERTICAL);
            // Zero offsets with LEFT|TOP gravity anchor the panel at the top-left corner, and its
            // MATCH_PARENT width spans the full width.
            windowParams.x = 0;
            windowParams.y = 0;

            // Must be set before either builder runs, since they multiply density for every pixel
            // size. For example, density 2.0 turns the 40 dp row height into 80 px.
            displayMetrics = context.getResources().getDisplayMetrics();

            //박스 안에 들어갈 객체를 미리 정의하자
            selectedBackground = new GradientDrawable();
            // Fill and stroke use the same colour. The corner radius of 20 and the stroke of 2 are
            // raw pixels and are not scaled by density.
            selectedBackground.setColor(Color.parseColor("#30A0ff"));
            selectedBackground.setCornerRadius(20);
            selectedBackground.setStroke(2, Color.parseColor("#30A0ff"));

            //박스 안에 들어갈 객체를 미리 정의하자
            unselectedBackground = new GradientDrawable();
            // Gray background for the off state of both badges.
            unselectedBackground.setColor(Color.GRAY);
            unselectedBackground.setCornerRadius(20);
            unselectedBackground.setStroke(2, Color.GRAY);

            // buildFirstLine calls setConsoleCheck and buildSecondLine calls both collection
            // setters, so the drawables above must already exist.
            buildFirstLine();
            buildSecondLine();

        } catch (Exception e) {
            ErrorReporter.reportException("DebugTextSpace init", e);
        }
    }


    /**
     * Created when the view is constructed, so Runnables posted by writeScreenName run on the
     * Looper of the thread that built the view. Handler() needs that thread to have a Looper.
     */
    private Handler handler = new Handler();

    /**
     * <----------------------------------------------------->
     * <-------------------FirstLine-------------------------->
     * <----------------------------------------------------->
     */
    private RelativeLayout firstLine;
    /**
     * Null until buildFirstLine runs; writeScreenName checks for that.
     */
    private TextView screenNameView;
    /**
     * setConsoleCheck uses it without a null check, so a call before buildFirstLine fails and is
     * only reported.
     */
    private ShapeView consoleCheckView;

    /**
     * Each call builds new views and adds another row, and the fields then point to the newest
     * row's views.
     */
    public void buildFirstLine() {
        try {
            firstLine = new RelativeLayout(getContext());
            screenNameView = new TextView(getContext());
            consoleCheckView = new ShapeView(getContext());

            TextView pageName = new TextView(getContext());
            TextView check = new TextView(getContext());

            consoleCheckView.setShapeType(0);
            consoleCheckView.setSize(30);
            LinearLayout.LayoutParams consoleCheckViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Centres the marker inside the horizontal right block.
            consoleCheckViewParams.gravity = Gravity.CENTER;
            consoleCheckView.setLayoutParams(consoleCheckViewParams);

            firstLine.setBackgroundColor(Color.parseColor("#000000"));
            pageName.setText("화면이름");
            pageName.setTextColor(Color.WHITE);
            screenNameView.setTextColor(Color.parseColor("#30A0ff"));
            screenNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            check.setText("수집할 화면");
            // Starts in the checked state. The call must come after consoleCheckView is created,
            // since setConsoleCheck uses it directly.
            setConsoleCheck(true);


            RelativeLayout.LayoutParams firstLineParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 40 dp converted to pixels and truncated; for example, density 2.625 gives 105 px.
            firstLineParams.height = (int) (displayMetrics.density * 40);
            firstLine.setLayoutParams(firstLineParams);
            LinearLayout leftLayout = new LinearLayout(getContext());
            LinearLayout rightLayout = new LinearLayout(getContext());

            // View.generateViewId exists only from API 17, and the LEFT_OF rule below needs
            // rightLayout's id to refer to it.
            if (Build.VERSION.SDK_INT >= 17) {
                rightLayout.setId(View.generateViewId());
            }

            leftLayout.setOrientation(LinearLayout.HORIZONTAL);
            rightLayout.setOrientation(LinearLayout.HORIZONTAL);
            leftLayout.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Stops the left block, which holds the screen name, from running under the right
            // block when the name is long.
            leftLayoutParams.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
            leftLayoutParams.leftMargin = (int) (displayMetrics.density * 20);
            leftLayout.setLayoutParams(leftLayoutParams);

            RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // A left margin on a right-aligned block spaces it from the left block; the right edge
            // itself has no margin in this row.
            rightLayoutParams.leftMargin = (int) (displayMetrics.density * 20);
            rightLayout.setLayoutParams(rightLayoutParams);


            LinearLayout.LayoutParams pageNameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10 dp gap between the label and the screen name that follows it.
            pageNameParams.rightMargin = (int) (displayMetrics.density * 10);
            pageName.setLayoutParams(pageNameParams);

            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            checkParams.gravity = Gravity.CENTER_VERTICAL;
            check.setLayoutParams(checkParams);

            // The label comes first and then the name; the right block likewise holds the label
            // and then the marker.
            leftLayout.addView(pageName);
            leftLayout.addView(screenNameView);

            rightLayout.addView(check);
            rightLayout.addView(consoleCheckView);

            firstLine.addView(leftLayout);
            firstLine.addView(rightLayout);

            // Added first, so it appears above the second row.
            addView(firstLine);
        } catch (Exception e) {
            ErrorReporter.reportException("initFirstLine", e);
        }

    }


    /**
     * Null until setup assigns it; both builders depend on it.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Null until setup assigns it; getParams returns it even then.
     */
    private WindowManager.LayoutParams windowParams;


    /**
     * <----------------------------------------------------->
     * <-------------------SecondLine-------------------------->
     * <----------------------------------------------------->
     */
    private RelativeLayout secondLine;

    private TextView screenCollectionView;
    private TextView scrollCollectionView;


    /**
     * One drawable instance is shared by both badges whenever they are in the same state.
     */
    private GradientDrawable selectedBackground;
    private GradientDrawable unselectedBackground;


    /**
     * Badge views are created before the collection setters are called, because those setters use
     * them directly.
     */
    public void buildSecondLine() {
        try {
            secondLine = new RelativeLayout(getContext());
            screenCollectionView = new TextView(getContext());
            scrollCollectionView = new TextView(getContext());

            TextView screenName = new TextView(getContext());
            TextView scrollName = new TextView(getContext());

            screenName.setText("일반 화면");
            scrollName.setText("스크롤 화면");
            screenName.setTextColor(Color.WHITE);
            scrollName.setTextColor(Color.WHITE);

            // Applied to all four sides and rounded to the nearest pixel by adding 0.5 before
            // truncation. For example, density 1.5 gives 6.0 + 0.5, which is 6 px, and density
            // 2.625 gives 10.5 + 0.5, which is 11 px.
            final int verticalPadding = (int) (4 * displayMetrics.density + 0.5f);
            screenCollectionView.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
            scrollCollectionView.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);

            // The leading B3 is the alpha byte in #AARRGGBB form, so this row is partly
            // transparent, unlike the opaque black first row.
            secondLine.setBackgroundColor(Color.parseColor("#B3000000"));
            RelativeLayout.LayoutParams secondLineParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Same 40 dp height as the first row, so both rows measure alike at any density.
            secondLineParams.height = (int) (displayMetrics.density * 40);
            secondLine.setLayoutParams(secondLineParams);

            // 초기 배경 수집중 활성화
            setIsScreenCollection(true);
            // The scroll badge starts in its off state, while the screen badge above starts as
            // collected.
            setIsScrollCollection(false);

            LinearLayout leftLayout = new LinearLayout(getContext());
            LinearLayout rightLayout = new LinearLayout(getContext());
            leftLayout.setOrientation(LinearLayout.HORIZONTAL);
            rightLayout.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftLayoutParams.leftMargin = (int) (displayMetrics.density * 20);
            leftLayout.setLayoutParams(leftLayoutParams);


            RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // A right margin here, unlike the first row, keeps the right block 20 dp from the
            // edge.
            rightLayoutParams.rightMargin = (int) (displayMetrics.density * 20);
            rightLayout.setLayoutParams(rightLayoutParams);


            LinearLayout.LayoutParams firstViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            firstViewParams.rightMargin = (int) (displayMetrics.density * 20);
            screenName.setLayoutParams(firstViewParams);

            LinearLayout.LayoutParams secondViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Centres the scroll label vertically beside its badge.
            secondViewParams.gravity = Gravity.CENTER_VERTICAL;

            secondViewParams.rightMargin = (int) (displayMetrics.density * 20);
            scrollName.setLayoutParams(secondViewParams);

            leftLayout.addView(screenName);
            leftLayout.addView(screenCollectionView);
            rightLayout.addView(scrollName);
            rightLayout.addView(scrollCollectionView);

            secondLine.addView(leftLayout);
            secondLine.addView(rightLayout);

            // Added second, so it appears under the first row.
            addView(secondLine);

        } catch (Exception e) {
            ErrorReporter.reportException("initSecondLine", e);
        }
    }


    /**
     * Needs buildSecondLine to have run first; otherwise the NullPointerException is reported
     * rather than thrown. It changes the view directly, with no Handler post, so it is for use on
     * the UI thread.
     */
    public void setIsScreenCollection(boolean isScreenCollection) {
        try {
            GradientDrawable target = null;
            if (isScreenCollection) {
                target = selectedBackground;
                screenCollectionView.setText("수집됨");
            } else {
                target = unselectedBackground;
                screenCollectionView.setText("수집안됨");
            }

            // setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                screenCollectionView.setBackground(target);
            } else {
                screenCollectionView.setBackgroundDrawable(target);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setIsScreenCollection", e);
        }
    }

    /**
     * The off state uses a different label from the screen badge's off state, but the same gray
     * background.
     */
    public void setIsScrollCollection(boolean isScrollCollection) {
        try {
            GradientDrawable target = null;
            if (isScrollCollection) {
                target = selectedBackground;
                scrollCollectionView.setText("수집됨");
            } else {
                target = unselectedBackground;
                scrollCollectionView.setText("해당없음");
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                scrollCollectionView.setBackground(target);
            } else {
                scrollCollectionView.setBackgroundDrawable(target);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setIsScrollCollection", e);
        }
    }

    /**
     * Only the marker's colour changes: the badge colour when checked, white otherwise.
     */
    public void setConsoleCheck(boolean isConsoleCheck) {
        try {
            if (isConsoleCheck) {
                consoleCheckView.setColor(Color.parseColor("#30A0ff"));
            } else {
                consoleCheckView.setColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setConsoleCheck", e);
        }
    }


    /**
     * Posts the text change through the handler, so the method may be called from any thread; name
     * is final so the Runnable can capture it.
     */
    public void writeScreenName(final String name) {
        try {
            // Checked on the calling thread. When the first row was never built, the update is
            // skipped without any report.
            if (screenNameView != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        screenNameView.setText(name);
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.reportException("writeScreenName", e);
        }
    }

    /**
     * Returns the stored params object itself, not a copy, so a caller's changes alter this
     * panel's params. It is null if setup failed before creating them.
     */
    public WindowManager.LayoutParams getParams() {
        return windowParams;
    }


}
