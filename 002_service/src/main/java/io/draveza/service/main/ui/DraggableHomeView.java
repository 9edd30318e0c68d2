package io.draveza.service.main.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.support.ErrorReporter;

/**
 * 접었다 폈다할 수 있는 화면
 */
public class DraggableHomeView extends LinearLayout {

    /**
     * onPositionChanged is called after windowParams.x or y has already changed. It carries no
     * coordinates.
     */
    public interface HomeViewListener {

        /**
         * DraggableHomeView 를 열어준다.
         */
        void onOpen();

        /**
         * DraggableHomeView를 닫는다.
         */
        void onClose();

        /**
         * DraggableHomeView의 포지션이 변경되었다.
         */
        void onPositionChanged();


        /**
         * 움직이지 않고 길게 눌렸다.
         */
        void onLongPress();
    }

    /**
     * The listener is called without null checks. With a null listener, onTouchEvent reports an
     * exception and returns false.
     */
    public DraggableHomeView(Context context, HomeViewListener listener) {
        super(context);
        setup(listener);
    }

    private void setup(HomeViewListener listener) {
        try {
            // 리스너 설정 (부모 객체)
            this.listener = listener;
            /**
             * WindowManager.LayoutParams 은 View의 위치,크기,아래에 보일지 위에 보일지를 결졍하는 Params를 가짐
             * TYPE_SYSTEM_ALERT : 모든 응용 프로그램 위에 표시 되는 창(systemAlert 가 붙는 애들이 여기에 포함됨)
             * From API 26 TYPE_APPLICATION_OVERLAY is the only overlay type an app may add.
             *
             * FLAG_NOT_FOCUSABLE : 뷰에 포커스를 셋팅하지 않게하여, 배경에 있는 레이아웃의 Focus를 뺏어가지 않는다.
             */
            windowParams = new WindowManager.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            //중력(어디서 생겨나야하는지)  = 좌측 상단
            windowParams.gravity = Gravity.LEFT | Gravity.TOP;
            // 화면사이즈를 긁어온다
            homeX = SessionManager.getInstance().screenWidth;
            // The view starts at the screen's width and height, which is the bottom-right corner
            // under LEFT|TOP gravity. homeX also serves as the right edge and, halved, as the
            // left/right split when snapping.
            homeY = SessionManager.getInstance().screenHeight;

            snapDistance = (int) (getResources().getDisplayMetrics().density * 50);
            windowParams.x = homeX;
            windowParams.y = homeY;
        } catch (Exception e) {
            ErrorReporter.reportException("HomeSpaceView init", e);
        }

    }

    /**
     * 드레그 시작했을때, 움직이는 객체의 x,y 좌표
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * 스냅 스레드가 위치 변경을 UI 스레드로 보낼 Handler
     */
    private Handler handler = new Handler();
    private WindowManager.LayoutParams windowParams;
    /**
     * 최대 스냅 수치
     */
    private int snapDistance;

    /**
     * 리스너
     */
    private HomeViewListener listener;

    /**
     * 자동으로 붙익는 화면 x
     */
    private int homeX;
    /**
     * 자동으로 붙이는 화면 y
     */
    private int homeY;


    /**
     * 터치 down event의 raw X
     */
    private float touchDownRawX;
    /**
     * 터치 down event의 raw Y
     */
    private float touchDownRawY;


    /**
     * 펼쳐진 상태에서 터치 다운으로 닫은 경우, 이어지는 UP 에서 다시 열리지 않게 한다.
     */
    private boolean suppressTap = false;

    // 펼쳐진 상태 갖고있을 놈.
    private boolean expanded = false;
    /**
     * 델타 x(이동수치)
     */
    private float deltaX;
    /**
     * 델타 y(이동수치)
     */
    private float deltaY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The window position at touch-down is the base for every MOVE, which adds the
                    // raw finger offset rather than accumulating steps.
                    dragStartX = windowParams.x;
                    dragStartY = windowParams.y;
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    // A touch-down while expanded closes the view at once and sets suppressTap, so
                    // the matching UP does not reopen it.
                    if (expanded) {
                        // 펼쳐진 상태에서 터치 다운 : 원상 복구...
                        listener.onClose();
                        expanded = false;
                        suppressTap = true;
                        return true;
                    }

                    suppressTap = false;
                    // 축소 된 상태에서 터치 다운
                    return true;
                case MotionEvent.ACTION_UP:
                    // 클릭시간
                    long pressedTime = event.getEventTime() - event.getDownTime();
                    // A long press needs over 500 ms and under 20 px of travel. For example, 600
                    // ms with offsets of 12 and 16 gives exactly 20 px, so it is treated as a drag
                    // instead.
                    deltaX = event.getRawX() - touchDownRawX;
                    deltaY = event.getRawY() - touchDownRawY;

                    // 길게누름(딜레이 500 mills, 움직이지 않음)
                    if (pressedTime > 500 && Math.sqrt(deltaX * deltaX + deltaY * deltaY) < 20) {
                        listener.onLongPress();
                        return true;
                    }

                    // 움직임
                    if (pressedTime > 100) {
                        // Any other press over 100 ms counts as a drag and snaps, even without
                        // movement, to the nearer side. With homeX 1080, x 539 goes left and 540
                        // goes right.
                        if (windowParams.x < homeX / 2) {
                            snapToEdge(true);
                        } else {
                            snapToEdge(false);
                        }
                        return true;
                    }

                    // suppressTap : DOWN 하기 전에 이미 열림 상태라 변경할 필요 없었다는 의미
                    if (!expanded && !suppressTap) {
                        // 열림!
                        listener.onOpen();
                        // Only quick taps of 100 ms or less open the view, and only while it is
                        // collapsed.
                        expanded = true;
                        return true;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are screen-based, so moving the window does not shift the
                    // reference point.
                    windowParams.x = dragStartX + ((int) (event.getRawX() - touchDownRawX));
                    windowParams.y = dragStartY + ((int) (event.getRawY() - touchDownRawY));
                    listener.onPositionChanged();
                    return true;
            }
            return false;

        } catch (Exception e) {
            ErrorReporter.reportException("HomeSpaceView onTouchEvent", e);
            return false;
        }
    }


    /**
     * 스냅 스레드
     *
     * @param toLeft 왼쪽으로갈지
     */
    private void snapToEdge(final boolean toLeft) {
        // A worker thread posts a 20 px step to the handler thread every 10 ms, about 2000 px per
        // second. It stops once x is within 20 px of an edge, then posts the pin of x to 0 or
        // homeX, which runs after the steps already posted. Exceptions inside the loop are
        // ignored and the loop continues.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        Thread.sleep(10);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (toLeft) {
                                    windowParams.x -= 20;
                                } else {
                                    windowParams.x += 20;
                                }
                                listener.onPositionChanged();
                            }
                        });

                        // 화면 가장자리에 닿았다면 끝에 붙인다
                        if (windowParams.x < 20 || windowParams.x > homeX - 20) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (toLeft) {
                                        windowParams.x = 0;
                                    } else {
                                        windowParams.x = homeX;
                                    }
                                    listener.onPositionChanged();
                                }
                            });
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * 이 뷰의 WindowManager.LayoutParams 를 반환한다.
     */
    public WindowManager.LayoutParams getParams() {
        return windowParams;
    }

}
