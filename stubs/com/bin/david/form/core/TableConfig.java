// Stand-in for SmartTable's TableConfig: paddings, styles and formats of a table.
package com.bin.david.form.core;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

public class TableConfig {
    /**
     * These four flags are only stored, and the stub view draws no table title or sequences
     * whatever they hold. SmartTable shows the title and both sequences by default.
     */
    boolean showTableTitle = true;
    boolean showXSequence = true;
    boolean showYSequence = true;
    private boolean fixedXSequence;
    int columnTitleVerticalPadding = 10;
    int columnTitleHorizontalPadding = 40;
    int verticalPadding = 10;
    int horizontalPadding = 40;
    FontStyle columnTitleStyle = new FontStyle();
    FontStyle contentStyle = new FontStyle();
    LineStyle contentGridStyle = new LineStyle(1f, 0xFFDDDDDD);
    LineStyle columnTitleGridStyle = new LineStyle(1f, 0xFFDDDDDD);
    BaseBackgroundFormat columnTitleBackground;
    private int minTableWidth;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();

    public void setShowTableTitle(boolean showTableTitle) { this.showTableTitle = showTableTitle; }

    public void setShowXSequence(boolean showXSequence) { this.showXSequence = showXSequence; }

    public void setShowYSequence(boolean showYSequence) { this.showYSequence = showYSequence; }

    public boolean isFixedXSequence() { return fixedXSequence; }

    public void setFixedXSequence(boolean fixedXSequence) { this.fixedXSequence = fixedXSequence; }

    public void setColumnTitleVerticalPadding(int padding) { columnTitleVerticalPadding = padding; }

    public void setColumnTitleHorizontalPadding(int padding) { columnTitleHorizontalPadding = padding; }

    public void setVerticalPadding(int padding) { verticalPadding = padding; }

    public void setHorizontalPadding(int padding) { horizontalPadding = padding; }

    public void setColumnTitleStyle(FontStyle style) { columnTitleStyle = style; }

    public void setContentStyle(FontStyle style) { contentStyle = style; }

    public void setContentGridStyle(LineStyle style) { contentGridStyle = style; }

    public void setColumnTitleGridStyle(LineStyle style) { columnTitleGridStyle = style; }

    public void setColumnTitleBackground(BaseBackgroundFormat background) { columnTitleBackground = background; }

    public int getMinTableWidth() { return minTableWidth; }

    public void setMinTableWidth(int minTableWidth) { this.minTableWidth = minTableWidth; }

    public BaseGridFormat getTableGridFormat() { return tableGridFormat; }

    public void setTableGridFormat(BaseGridFormat tableGridFormat) { this.tableGridFormat = tableGridFormat; }
}
