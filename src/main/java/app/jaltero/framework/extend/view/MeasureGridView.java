/*
 * A GridView that measures to the full height of all its rows. After the children are drawn, it
 * draws light grey lines between cells, taking the column count from the first child's width.
 */
package app.jaltero.framework.extend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MeasureGridView extends GridView {

    public MeasureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes GridView measure every row instead of limiting
        // itself to a scrolling viewport. Shifting right by 2 keeps the value within the size bits
        // of a MeasureSpec.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }
        // Assumes every cell is as wide as the first child; for example, a 300px grid with 100px
        // cells gives 3 columns.
        int column = getWidth() / firstChild.getWidth();
        int childCount = getChildCount();
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#e8e8e8"));
        int allLineCount = (int) Math.ceil((float) childCount / column);
        int foreLineCount = allLineCount - 1;//前面的都是完整的行
        int endLineIndex = foreLineCount * column;//最后一行的首个下标
        // The last child is handled by the block below. Cells on the last row get only a right
        // line. For 7 children in 3 columns, endLineIndex is 6, so cells 2 and 5 get only a bottom
        // line, and cells 0, 1, 3 and 4 get right and bottom lines.
        for (int i = 0; i < childCount - 1; i++) {
            View cell = getChildAt(i);
            //这里只绘制右边，和下边,上边和左边由相邻单元格绘制
            if (i >= endLineIndex) {
                //最后一行
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(),
                        cell.getBottom(), linePaint);
            } else if ((i + 1) % column == 0) {
                //最后一列 只绘制底部
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(),
                        cell.getBottom(), linePaint);

            } else if ((i + 1) > (childCount - (childCount % column))) {
                //不完整行 只绘制右边
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(),
                        cell.getBottom(), linePaint);

            } else {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(),
                        cell.getBottom(), linePaint);
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(),
                        cell.getBottom(), linePaint);

            }
        }
        //处理最后一个，如果正好占了一行 都不绘制 ，不足补上
        int left = childCount % column;
        // With 7 children and 3 columns, left is 1, so two vertical lines are drawn: at the last
        // cell's right edge and one cell width further right. A full last row draws nothing here.
        if(left != 0){
            int lastIndex=childCount-1;
            //为0说明正好占了一行 都不绘制 ，不足补上
            for (int i = 0; i < column - left; i++) {
                View cell = getChildAt(lastIndex);
                canvas.drawLine(cell.getRight()+(cell.getWidth()*i), cell.getTop(), cell.getRight()+(cell.getWidth()*i),
                        cell.getBottom(), linePaint);
            }


        }
    }
}
