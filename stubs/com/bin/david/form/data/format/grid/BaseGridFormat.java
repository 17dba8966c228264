// Stand-in for SmartTable's BaseGridFormat: draws the grid line under each content cell.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.bin.david.form.data.CellInfo;

public class BaseGridFormat {
    protected boolean isShowHorizontalLine(int col, int row, CellInfo cellInfo) {
        return true;
    }

    /**
     * Draws horizontal lines only, while SmartTable's BaseGridFormat also draws vertical ones.
     */
    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo cellInfo, Paint paint) {
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
    }
}
