package com.pelnetec.zurong.rummyroyal.progressdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieProgressView extends View {

    private int MAX_ANGLE = 360;
    private float mProgress;

    public PieProgressView(Context context) {
        super(context);
    }

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOval(canvas);
    }

    // progress in percent, converted to a sweep angle in degrees
    public void setProgress(int progress) {
        mProgress = (float) (progress * 3.6);
        invalidate();
    }

    private void drawOval(Canvas canvas) {

        canvas.drawColor(Color.CYAN);

        Paint p1 = new Paint();
        //设置是否是空心，取决于 Paint.Style 里的三个值：
        //FILL:实心（默认）
        //STROKE:空心；
        //FILL_AND_STROKE：实心加空心
        p1.setStyle(Paint.Style.FILL);
        //设置 Paint 绘制出的图形为红色
        p1.setColor(Color.RED);
        // 创建一个 RectF 对象，存储一个矩形的四个点坐标
        RectF rect = new RectF(50, 50, 500, 500);
        // 用 p1 这支画笔将该矩形（正方形）绘制出来
        canvas.drawOval(rect, p1);
        //画扇形
        Paint p2 = new Paint();
        //设置颜色
        p2.setColor(Color.BLACK);
        /*
         *public void drawArc (RectF oval, float startAngle, float sweepAngle, boolean userCenter, Paint paint))
         *参数如下：
         * oval :指定圆弧的外形矩形区域。
         * startAngle: 圆弧的起始角度（3点钟方向为0度，270度即12点钟方向）
         * sweepAngle: 圆弧的角度
         * userCenter: 是否显示半径连线，true显示,false 不显示
         * paint : 绘制圆弧的画板属性 如颜色，是否填充等
         */
        canvas.drawArc(rect, 270, mProgress, true, p2);
        System.out.println("drawOval Progress == " + mProgress);
    }

}
