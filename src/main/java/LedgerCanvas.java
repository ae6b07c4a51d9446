/*
 * Shows the active account's transactions as a scrollable, striped table on a canvas, ends it with
 * summary rows, and turns keys and menu commands into editing, adding, deleting, clearing, merging
 * and re-sorting. initialize picks bitmap fonts by screen size, sizes five columns from sample
 * strings and opens a date-ordered record enumeration. loadRecords turns that enumeration into the
 * rows vector and sums the totals, paintRows draws the visible window into contentBuffer, and
 * paint copies that image to the screen shifted by the column offset, adding the selection box and
 * scrollbar. Scrolling shifts contentBuffer by one row through backBuffer and paints only the
 * newly exposed row. The rows vector, scrollIndex, selectedRow, lastVisibleIndex and the
 * rowsLoaded and rowsPainted flags are shared by all these steps, and the sort and merge dialogs
 * return through applySort, returnFromSort and commandAction.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Contains displayables for user to record, store, and manage their budget
 * records
 */
public final class LedgerCanvas extends Canvas implements CommandListener {
    /**
     * Commands
     */
    static private Command editCommand = null,
            addCommand = null, deleteCommand = null, markClearedCommand = null,
            mergeCommand = null, mainCommand = null, viewSortCommand = null;
    /**
     * Reference to transaction editor
     */
    private TransactionEditor controller;
    /**
     * Reference to display
     */
    private Display display;
    /**
     * Previous displayable
     */
    private Displayable previousDisplayable;
    /**
     * Dialog for merging trasnactions
     */
    private ConfirmForm mergeDialog;
    /**
     * Form for changing sorting options
     */
    private ViewOptionsList sortDialog;
    /**
     * Image for arrows up and down
     */
    private Image arrowImage;
    /**
     * Column widths in pixels
     */
    private int[] columnWidths;
    /**
     * Formats for each column
     */
    private String[] columnFormats = {"-0000,0000.00", "000/00", "00000000",
        "MMMMMMMM", "MMMMMMMMMMMMMMMM"};
    /**
     * Index for scrolling or editing
     */
    private int recordCount, scrollIndex, lastVisibleIndex;
    /**
     * Vector for holding temporary records
     */
    private Vector rows;
    /**
     * Column offset for scrolling left and right
     */
    private int columnOffset;
    /**
     * Loaders for bitmap fonts
     */
    private PngLoader[] fonts;
    /**
     * Sets of fonts, combined from png loader
     */
    private BitmapFont[][] fontSets;
    /**
     * Array of bitmap fonts
     */
    private BitmapFont[] fontSet;
    /**
     * Bitmap fonts variables
     */
    private BitmapFont currentFont;
    /**
     * Background color
     */
    private int backgroundColor,
            /**
             * odd line striped color
             */
            stripeColor,
            /**
             * boxes grid color
             */
            gridColor;
    /**
     * Flag for using large fonts instead of small font
     */
    private boolean useLargeFonts;
    /**
     * Loader for the small font used on small screens
     */
    private PngLoader smallFont;
    /**
     * Records to manage and sort information
     */
    private RecordEnumeration records;
    /**
     * Total variables for holding total, and actual records remaining
     */
    private Transaction totalRow, actualRow;
    /**
     * Flag if should have a available row
     */
    private boolean availableMode,
            /**
             * flag for loading records
             */
            rowsLoaded,
            /**
             * flag set once the rows image has been painted
             */
            rowsPainted,
            /**
             * flag for allowing selection by overlaying boxes
             */
            hasSelection,
            /**
             * flag for exiting
             */
            exiting;
    /**
     * Selection highlight color
     */
    private int highlightColor,
            /**
             * Initial seleted row index
             */
            selectedRow,
            /**
             * initial selected value index
             */
            selectionIndex;
    /**
     * type of sorting selected
     */
    private int sortMode,
            /**
             * int visible rows on screen
             */
            visibleRows,
            /**
             * setting row height for each transaction row
             */
            rowHeight,
            /**
             * flags for which scroll arrows are shown
             */
            scrollState,
            /**
             * offset scroll pixel
             */
            scrollPixel,
            /**
             * thubm height for scrolling
             */
            thumbHeight,
            /**
             * thumb step pixel height
             */
            thumbStep;
    /**
     * Buffer images for backBuffering
     */
    private Image backBuffer, contentBuffer;

    /**
     * Constructs a new ledger canvas
     *
     * @param display display
     * @param editor transaction editor
     */
    public LedgerCanvas(Display display, TransactionEditor editor) {
        this.display = display;
        controller = editor;
        // Registers this canvas as the editor's listener; hideNotify removes the registration
        // again once the user leaves through Main.
        controller.setListener(this);
        // Starts true so that initialize can turn it off for screens no larger than 96 by 65
        // pixels.
        useLargeFonts = true;
        initialize();
    }

    /**
     * Initializes all components from front view and back
     */
    private void initialize() {
        selectionIndex = 0;
        // Copies the user's order option into the static DateComparator flag; the merge command
        // overrides the flag for a while and then restores it from the same option.
        DateComparator.ascending = OptionsForm.isLatestFirst();
        //query running capabilities
        if (getWidth() <= 96 && getHeight() <= 65) {
            // Both dimensions must be within the limits, so a 96 by 80 screen still gets the large
            // fonts.
            useLargeFonts = false;
        }
        // Large mode loads three font sizes with four variants each; OptionsForm.getFontSize picks
        // the set that becomes fontSet, so it must return 0, 1 or 2.
        if (useLargeFonts) {
            fonts = new PngLoader[3];
            fonts[0] = new PngLoader("/Small06_A1UBL.png");
            fonts[1] = new PngLoader("/Arial08_A1UBL.png");
            fonts[2] = new PngLoader("/Arial10_A1UBL.png");
            fontSets = new BitmapFont[3][4];
            for (int i = 0; i < 4; i++) {
                // Variant i is built from frame i - 1 of the loader, so frames -1 to 2 are
                // requested; paintRow later picks variant 0 to 3 from the sign of the amount and
                // the cleared state.
                fontSets[0][i] = new BitmapFont(fonts[0].getFrame(i - 1),
                        "/Small06_A1UBL.dat");
                fontSets[1][i] = new BitmapFont(fonts[1].getFrame(i - 1),
                        "/Arial08_A1UBL.dat");
                fontSets[2][i] = new BitmapFont(fonts[2].getFrame(i - 1),
                        "/Arial10_A1UBL.dat");
            }
            fontSet = fontSets[OptionsForm.getFontSize()];
        } else {
            // Small screens get only the smallest font, still split into the four variants that
            // paintRow indexes.
            smallFont = new PngLoader("/Small06_A1UBL.png");
            fontSet = new BitmapFont[4];
            for (int i = 0; i < 4; i++) {
                fontSet[i] = new BitmapFont(smallFont.getFrame(i - 1),
                        "/Small06_A1UBL.dat");
            }
        }
        currentFont = fontSet[0];
        columnWidths = new int[5];
        // Each row is the first variant's height plus one pixel, which leaves room for the grid
        // gap because paintRow draws text one pixel below the row top.
        rowHeight = fontSet[0].getHeight() + 1;
        // visibleRows counts whole rows that fit; when fewer than five fit, one more is added and
        // the last row may be cut off. Example: height 65 and row height 14 give 4, raised to 5.
        visibleRows = getHeight() / rowHeight;
        if (visibleRows < 5) {
            visibleRows++;
        }
        int totalWidth = 0;
        //setInitial widths of column
        for (int i = 0; i < 5; i++) {
            // Each column is as wide as its sample string in the first variant. The sum sets the
            // width of both off-screen images, which can be wider than the screen; that is why
            // left and right keys move whole columns.
            columnWidths[i] = fontSet[0].stringWidth(columnFormats[i]);
            totalWidth += columnWidths[i];
        }
        // backBuffer is only scratch space that scrollUp and scrollDown use to shift contentBuffer
        // by one row; both images hold exactly visibleRows rows.
        backBuffer = Image.createImage(totalWidth, visibleRows
                * rowHeight);
        contentBuffer = Image.createImage(totalWidth, visibleRows
                * rowHeight);
        try {
            arrowImage = Image.createImage("/arrow.png");
        } catch (Exception e) {
        }
        hasSelection = false;
        backgroundColor = 0xFFFFFF;
        stripeColor = 0xDDDDDD;
        gridColor = 0xBBBBBB;
        // Bits, by where they are set and cleared: 1 more rows below, 2 more rows above, 4 more
        // columns to the right, 8 more columns to the left. The value 5 means down and right,
        // because the view starts at the first row and the first column.
        scrollState = 0X05;
        highlightColor = 0x4488CC;
        scrollIndex = 0;
        // lastVisibleIndex is the rows index of the bottom screen row; every place that moves
        // scrollIndex keeps it equal to scrollIndex + visibleRows - 1.
        lastVisibleIndex = visibleRows - 1;
        selectedRow = 0;
        columnOffset = 0;
        rows = null;
        rowsLoaded = false;
        rowsPainted = false;
        availableMode = true;
        exiting = false;
        totalRow = null;
        actualRow = null;
        if (records != null) {
            records.destroy();
        }
        try {
            // The enumeration covers every record in the active store, ordered by DateComparator.
            // Because keepUpdated is false, it only sees later store changes after rebuild or
            // after a new enumeration is made.
            records = AccountManager.getActiveStore().enumerateRecords(null,
                    new DateComparator(), false);
            rowsLoaded = false;
        } catch (Exception e) {
            records = null;
        }
    }

    /**
     * Forces the ledger to update its cached list of records. Used when
     * switching account and generally cleaning up
     */
    public final void refresh() {
        // rebuild re-reads the store into the same enumeration and keeps its filter and
        // comparator; clearing rowsLoaded makes the next showNotify reload the rows.
        records.rebuild();
        rowsLoaded = false;
        hasSelection = true;
    }

    /**
     * called when canvas is made current
     */
    protected final void showNotify() {
        // showNotify runs every time the canvas becomes current again, for example after the
        // editor or a dialog returns, so a cleared rowsLoaded turns into a reload here.
        if (!rowsLoaded) {
            loadRecords();
        }
        // The content image is painted only once per load; rowsPainted is set by paintRows and
        // cleared by loadRecords.
        if (!rowsPainted) {
            paintRows(contentBuffer.getGraphics());
        }
    }

    /**
     * Loads records from account
     */
    private void loadRecords() {
        // Clearing rowsPainted here makes the caller, or the next showNotify, redraw contentBuffer
        // from the new rows.
        rowsLoaded = true;
        rowsPainted = false;
        hasSelection = true;
        recordCount = records.numRecords();
        rows = new Vector();
        Transaction temp;
        // indexes holds one id per record. recordCount is read before the two passes, so both
        // loops assume the store does not change between them.
        int[] indexes = new int[recordCount];
        // The summary rows start at a zero amount. They are recognised later by reference (temp ==
        // totalRow), not by content, so they must be the same objects that get appended at the end
        // of rows.
        totalRow = new Transaction(0, 1, 1);
        actualRow = new Transaction(0, 1, 1);
        //checks if program is registered
        if (CnB.registered) {
            try {
                int i;
                // With CnB.registered set, the rows are ordered in memory by SortedLinkedList
                // using sortMode, which applySort sets. For sortMode above 0, applySort enumerates
                // the store without a comparator, so this sort gives the only order.
                SortedLinkedList list = new SortedLinkedList(sortMode);
                records.reset();
                // The first pass records every record id in enumeration order so that the second
                // pass, which reads record bytes, can attach the matching id to each Transaction
                // through setRecordId.
                for (i = 0; i < recordCount; i++) {
                    indexes[i] = records.nextRecordId();
                }
                records.reset();
                for (i = 0; i < recordCount; i++) {
                    temp = new Transaction(records.nextRecord());
                    temp.setRecordId(indexes[i]);
                    // Every record adds to the total; only cleared records add to the
                    // actual amount.
                    totalRow.setAmount(totalRow.getAmount() + temp.getAmount());
                    if (temp.isCleared()) {
                        actualRow.setAmount(actualRow.getAmount()
                                + temp.getAmount());
                    }
                    list.add(new RecordNode(temp));
                }
                // A null result from drain becomes an empty vector, so the summary rows can still
                // be appended below.
                rows = list.drain();
                if (rows == null) {
                    rows = new Vector();
                }
            } catch (Exception e) {
            }
        } else {
            // Without CnB.registered, the rows keep the enumeration's own order, which is the
            // comparator and filter chosen in initialize or applySort.
            try {
                records.reset();
                for (int i = 0; i < recordCount; i++) {
                    indexes[i] = records.nextRecordId();
                }
                records.reset();
                for (int i = 0; i < recordCount; i++) {
                    temp = new Transaction(records.nextRecord());
                    temp.setRecordId(indexes[i]);
                    totalRow.setAmount(totalRow.getAmount() + temp.getAmount());
                    if (temp.isCleared()) {
                        actualRow.setAmount(actualRow.getAmount()
                                + temp.getAmount());
                    }
                    rows.addElement(temp);
                }
            } catch (Exception e) {

            }
        }
        if (rows.size() > 0) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        //adjusts the selection after records were removed
        if (selectionIndex != 0 && selectionIndex > rows.size()) {
            // selectionIndex holds the record count from before an edit, delete or mark-cleared,
            // that is rows.size() without the summary rows. rows has no summary rows yet at this
            // point, so a larger value means a record was removed, and the view moves up one row.
            // Example: with 10 records, one delete gives 10 > 9.
            selectionIndex = 0;
            if (scrollIndex != 0) {
                scrollIndex--;
                lastVisibleIndex--;
            }
            if (selectedRow >= rows.size()) {
                selectedRow--;
            }
        }
        // Equal counts mean nothing was removed, so the marker is just cleared.
        if (selectionIndex != 0 && selectionIndex == rows.size()) {
            selectionIndex = 0;
        }
        // In an unfiltered view the rows end with actualRow, drawn as Actual, and then totalRow,
        // drawn as Available. In a filtered view (availableMode false) they end with totalRow
        // alone, drawn as Total.
        if (availableMode) {
            rows.addElement(actualRow);
        }
        rows.addElement(totalRow);
        if (rows.size() == 0) {
            hasSelection = false;
        }
        // selectedRow is screen-relative, so the last row is taken counted from scrollIndex.
        if (selectedRow + scrollIndex >= rows.size()) {
            selectedRow = rows.size() - 1 - scrollIndex;
        }
        //calculates scrollbar location and dimensions
        if ((rows.size() * rowHeight) > getHeight()) {
            // The thumb's share of the bar matches the visible share of the rows, with a floor of
            // 27 pixels. Example: visibleRows 10, rowHeight 12 and 40 rows give 10 * 12 * 10 / 40
            // = 30.
            thumbHeight = (visibleRows * rowHeight * visibleRows)
                    / rows.size();
            if (thumbHeight < 27) {
                thumbHeight = 27;
            }
            // thumbStep is the thumb movement per scrolled row in fixed point with 8 fraction
            // bits, and paint shifts it back by 8. Example: height 128, thumb 30, 40 rows and 10
            // visible give (98 << 8) / 30 = 836, about 3.27 pixels per row.
            thumbStep = ((getHeight() - thumbHeight) << 8)
                    / (rows.size() - visibleRows);
        } else {
            // When every row fits, the thumb fills the whole bar and never moves.
            thumbHeight = getHeight();
            thumbStep = 0;
        }
        // Recomputes the thumb position from the current top row, so it stays in line after a
        // reload.
        scrollPixel = (scrollIndex * thumbStep);
    }

    /**
     * Displays the component
     *
     * @param display display
     */
    public final void show(Display display) {
        this.display = display;
        // Remembers the screen shown now, so that the Main command can return to it.
        previousDisplayable = display.getCurrent();
        // The commands are created again on every show, because hideNotify sets the static fields
        // to null on exit. Priorities 1 to 7 set their order in the menu.
        mainCommand = new Command("Main", Command.BACK, 7);
        editCommand = new Command("Edit", Command.ITEM, 1);
        addCommand = new Command("Add", Command.ITEM, 2);
        deleteCommand = new Command("Delete", Command.ITEM, 3);
        markClearedCommand = new Command("Mark as Cleared", Command.ITEM, 4);
        mergeCommand = new Command("Merge Cleared", Command.ITEM, 5);
        viewSortCommand = new Command("View/Sort...", Command.ITEM, 6);
        addCommand(mainCommand);
        addCommand(editCommand);
        addCommand(addCommand);
        addCommand(deleteCommand);
        addCommand(markClearedCommand);
        addCommand(mergeCommand);
        addCommand(viewSortCommand);
        setCommandListener(this);
        // Rows are loaded before the canvas becomes current; rowsPainted is then false, so
        // showNotify paints them into contentBuffer.
        loadRecords();
        display.setCurrent(this);
    }

    /**
     * Enables selection; the argument is ignored
     *
     * @param enabled enabled
     */
    public final void enableSelection(boolean enabled) {
        hasSelection = true;
    }

    /**
     * Paints the ledger rows and the scrollbar
     *
     * @param graphics destination
     */
    protected final void paint(Graphics graphics) {
        //background fill
        graphics.setColor(backgroundColor);
        // The clip keeps the table out of the six-pixel scrollbar strip on the right.
        graphics.setClip(0, 0, getWidth() - 6, getHeight());
        graphics.fillRect(0, 0, getWidth(), getHeight());
        int offset = 0;
        int visibleWidth = 0;
        //stripes behind the rows when the remaining columns fit the screen
        for (int i = columnOffset; i < columnWidths.length; i++) {
            // visibleWidth is the width of the columns from columnOffset onward. Only when it is
            // narrower than the screen does paint draw its own stripes, which then show to the
            // right of contentBuffer.
            visibleWidth += columnWidths[i];
        }
        if (visibleWidth < getWidth()) {
            // The stripes follow scrollIndex. With an even top row they start at the second screen
            // row, which matches paintRow striping odd row indexes.
            if (scrollIndex % 2 == 0) {
                offset = rowHeight;
            }
            graphics.setColor(stripeColor);
            // (visibleRows >> 1) + 2 stripes cover every other row, with spare stripes past the
            // bottom.
            for (int i = 0; i < (visibleRows >> 1) + 2; i++) {
                graphics.fillRect(0, (i * rowHeight << 1) + offset,
                        getWidth(), rowHeight);
            }
        }
        offset = 0;
        // offset is the total width of the columns scrolled off to the left; drawing contentBuffer
        // that far left puts column columnOffset at x = 0.
        for (int i = 0; i < columnOffset; i++) {
            offset += columnWidths[i];
        }
        graphics.drawImage(contentBuffer, 0 - offset, 0, Graphics.LEFT
                | Graphics.TOP);
        //make a hightlited selection
        if (hasSelection) {
            // Two nested rectangles form a two-pixel frame around the selected screen row that
            // stops short of the scrollbar.
            graphics.setColor(highlightColor);
            graphics.drawRect(0, selectedRow * rowHeight, getWidth() - 7,
                    rowHeight - 1);
            graphics.drawRect(1, (selectedRow * rowHeight) + 1,
                    getWidth() - 9,
                    rowHeight - 3);
        }
        //scrollbar
        graphics.setClip(getWidth() - 6, 0, 6, getHeight());
        // scrollPixel has 8 fraction bits, so shifting right by 8 gives the top pixel of the
        // thumb.
        int thumbPixel = scrollPixel >> 8;
        // The arrows are placed around the middle of the thumb, so they move with it.
        int arrowMiddle = thumbPixel + (thumbHeight >> 1);
        graphics.setColor(0x444488);
        graphics.fillRect(getWidth() - 6, 0, 6, getHeight());
        graphics.setColor(0xCCCCFF);
        graphics.drawLine(getWidth() - 6, thumbPixel,
                getWidth() - 6, thumbPixel + thumbHeight - 1);
        graphics.setColor(0x4444FF);
        graphics.fillRect(getWidth() - 5, thumbPixel, 5, thumbHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(getWidth() - 4, arrowMiddle,
                getWidth() - 2, arrowMiddle);

        // Every arrow is a clipped slice of the single arrowImage, and the clip rectangle picks
        // which part shows. Up (bit 2) is drawn above the thumb's middle line, and down (bit 1)
        // just below it.
        if ((scrollState & 2) == 2) {
            graphics.setClip(getWidth() - 5, arrowMiddle - 4, 5, 3);
            graphics.drawImage(arrowImage, getWidth() - 5, arrowMiddle - 4,
                    Graphics.LEFT | Graphics.TOP);
        }
        if ((scrollState & 1) == 1) {
            graphics.setClip(getWidth() - 5, arrowMiddle + 2, 5, 3);
            graphics.drawImage(arrowImage, getWidth() - 5, arrowMiddle,
                    Graphics.LEFT | Graphics.TOP);
        }
        if ((scrollState & 8) == 8) {
            graphics.setClip(getWidth() - 5, arrowMiddle - 12, 3, 5);
            graphics.drawImage(arrowImage, getWidth() - 5, arrowMiddle - 12,
                    Graphics.LEFT | Graphics.TOP);
        }
        if ((scrollState & 4) == 4) {
            graphics.setClip(getWidth() - 3, arrowMiddle + 8, 3, 5);
            graphics.drawImage(arrowImage, getWidth() - 5, arrowMiddle + 8,
                    Graphics.LEFT | Graphics.TOP);
        }
        // Restores a full-screen clip, so later drawing on this Graphics is not limited to the
        // last arrow slice.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Writes visible rows into off-screen image
     *
     * @param graphics destination
     */
    private void paintRows(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, contentBuffer.getWidth(),
                contentBuffer.getHeight());
        int rowsOnScreen;
        // At most visibleRows rows are drawn, starting at scrollIndex. When there are fewer rows,
        // the remaining odd screen rows get stripes so the pattern carries on.
        if (rows.size() < visibleRows) {
            rowsOnScreen = rows.size();
        } else {
            rowsOnScreen = visibleRows;
        }
        int rowOffset = 0;
        //sets lines and text together on page for highlight
        for (int i = 0; i < rowsOnScreen; i++) {
            rowOffset = i * rowHeight;
            paintRow(graphics, i + scrollIndex, rowOffset);
        }
        if (rowsOnScreen < visibleRows) {
            graphics.setColor(stripeColor);
            for (int i = rowsOnScreen; i < visibleRows; i++) {
                if (i % 2 == 1) {
                    graphics.fillRect(0, i * rowHeight, contentBuffer.getWidth(),
                            rowHeight);
                }
            }
        }
        // Marks the image as current, so showNotify skips repainting until loadRecords clears the
        // flag.
        rowsPainted = true;
    }

    /**
     * Paints a single row in graphics at the offset specified
     *
     * @param graphics destination
     * @param row index
     * @param rowOffset y offset of the row
     */
    private void paintRow(Graphics graphics, int row, int rowOffset) {
        int xOffset = 0;
        String string = null, stringRight;
        // row indexes rows directly, not a screen position; rowOffset alone sets the y position.
        Transaction temp = (Transaction) rows.elementAt(row);
        //alternating row background
        if (row % 2 == 0) {
            // Odd indexes are striped, so each stripe stays with its record while the view
            // scrolls.
            graphics.setColor(backgroundColor);
        } else {
            graphics.setColor(stripeColor);
        }
        graphics.fillRect(0, rowOffset, contentBuffer.getWidth(),
                rowHeight);
        if (temp == totalRow || temp == actualRow) {
            // Actual and Total get a separating line above them; Available gets none.
            if (temp == actualRow) {
                graphics.setColor(0x888888);
                graphics.drawLine(0, rowOffset,
                        contentBuffer.getWidth(), rowOffset);
                string = "Actual";
            } else if (availableMode) {
                string = "Available";
            } else {
                graphics.setColor(0x888888);
                graphics.drawLine(0, rowOffset,
                        contentBuffer.getWidth(), rowOffset);
                string = "Total";
            }
        } else {
            //graph handle grid
            graphics.setColor(gridColor);
            // Grid lines sit on the right edge of each column. One more line is drawn a pixel
            // inside the last edge, because the line at the full width falls outside the image.
            xOffset = 0;
            for (int i = 0; i < columnWidths.length; i++) {
                xOffset += columnWidths[i];
                graphics.drawLine(xOffset, rowOffset, xOffset,
                        rowOffset + rowHeight - 1);
            }
            graphics.drawLine(xOffset - 1, rowOffset, xOffset - 1,
                    rowOffset + rowHeight - 1);
        }
        // Summary rows choose a font the same way, from their summed amount and their own cleared
        // flag.
        int amount = temp.getAmount();
        boolean cleared = temp.isCleared();
        //font chosen by amount sign and cleared status
        if (amount > 0) {
            // Variant 0 is a positive cleared amount, 1 positive uncleared, 2 zero or negative
            // cleared, and 3 zero or negative uncleared.
            if (cleared) {
                currentFont = fontSet[0];
            } else {
                currentFont = fontSet[1];
            }
        } else {
            if (cleared) {
                currentFont = fontSet[2];
            } else {
                currentFont = fontSet[3];
            }
        }
        if (temp != totalRow && temp != actualRow) {
            // Text starts one pixel below the row top, below the grid gap.
            rowOffset += 1;
            // The amount is right-aligned one pixel left of the first grid line.
            xOffset = columnWidths[0];
            //calculates transaction text
            currentFont.drawString(graphics, AmountCanvas.formatAmount(
                    amount), xOffset - 1, rowOffset, Graphics.TOP
                    | Graphics.RIGHT);
            xOffset += columnWidths[1];
            // The date is month/day without leading zeros; Calendar months count from 0, hence the
            // + 1. Example: 5 March is shown as 3/5.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(temp.getDate());
            string = new StringBuffer().append("").append(calendar.get(Calendar.MONTH) + 1)
                    .append("/").append(calendar.get(Calendar.DAY_OF_MONTH))
                    .toString();
            currentFont.drawString(graphics, string, xOffset - 1, rowOffset,
                    Graphics.TOP | Graphics.RIGHT);
            string = temp.getInvoice();
            // Invoices longer than 8 characters are cut to 5 characters plus an ellipsis, so
            // 123456789 becomes 12345...
            if (string.length() > 8) {
                string = new StringBuffer().append(string.substring(0, 5))
                        .append("...").toString();
            }
            currentFont.drawString(graphics, string, xOffset + 2,
                    rowOffset, Graphics.TOP | Graphics.LEFT);
            xOffset += columnWidths[2];
            stringRight = TypeManager.getTypeName(temp.getCategory());
            currentFont.drawString(graphics, stringRight, xOffset + 2,
                    rowOffset, Graphics.TOP | Graphics.LEFT);
            xOffset += columnWidths[3];
            stringRight = DescriptionManager.getDescription(temp.getDescriptionId());
            currentFont.drawString(graphics, stringRight, xOffset + 2,
                    rowOffset, Graphics.TOP | Graphics.LEFT);
        } else {
            // This reads as temp == totalRow || (temp == actualRow && availableMode), because &&
            // binds tighter than ||. The amount fills the first column, and the label starts just
            // right of it.
            if (temp == totalRow || temp == actualRow && availableMode) {
                rowOffset += 1;
                xOffset = columnWidths[0];
                currentFont.drawString(graphics, AmountCanvas.formatAmount(
                        amount), xOffset - 1, rowOffset, Graphics.TOP
                        | Graphics.RIGHT);
                currentFont.drawString(graphics, string, xOffset + 1,
                        rowOffset, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Frees resources once the ledger is left for the main screen
     */
    protected final void hideNotify() {
        // hideNotify also runs when the editor or a dialog covers the canvas, so resources are
        // released only after Main has set exiting. After that, rows, records, the fonts and both
        // images are null.
        if (exiting) {
            display = null;
            previousDisplayable = null;
            mainCommand = null;
            editCommand = null;
            addCommand = null;
            deleteCommand = null;
            markClearedCommand = null;
            mergeCommand = null;
            viewSortCommand = null;
            columnWidths = null;
            rows = null;
            // Detaches from the editor, so the editor no longer refers to this canvas.
            controller.setListener(null);
            if (records != null) {
                records.destroy();
            }
            backBuffer = null;
            contentBuffer = null;
            rows = null;
            fonts = null;
            fontSets = null;
            fontSet = null;
            currentFont = null;
            columnWidths = null;
            records = null;
        }
    }

    /**
     * Scrolls up visible ledger screen
     */
    private void scrollUp() {
        // Moving up turns the up and down arrows on; the up bit is removed again below if the
        // selection reaches the top.
        scrollState = scrollState | 2 | 1;
        // The selection moves up on the screen until the middle row (visibleRows >> 1). From there
        // the view scrolls instead, keeping the selection near the middle, until the first record
        // is at the top.
        if (selectedRow > visibleRows >> 1) {
            selectedRow--;
        } else {
            if (scrollIndex > 0) {
                scrollIndex--;
                lastVisibleIndex--;
                // contentBuffer is copied one row lower into backBuffer and then back, and only
                // the new top row is painted, so there is no full paintRows.
                Graphics backgroundBufferGraphics = backBuffer.getGraphics();
                Graphics contentBufferGraphics = contentBuffer.getGraphics();
                //scroll by height of row
                backgroundBufferGraphics.drawImage(contentBuffer, 0, rowHeight,
                        Graphics.LEFT | Graphics.TOP);
                contentBufferGraphics.setColor(backgroundColor);
                contentBufferGraphics.fillRect(0, 0, contentBuffer.getWidth(),
                        contentBuffer.getHeight());
                contentBufferGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT
                        | Graphics.TOP);
                paintRow(contentBufferGraphics, scrollIndex, 0);
                // The thumb moves up by one step, matching the one-row scroll.
                scrollPixel -= thumbStep;
            } else {
                // With the first record already at the top, the selection itself moves up to
                // screen row 0.
                if (selectedRow > 0) {
                    selectedRow--;
                }
            }
        }
        // The first line of this method always sets bit 2, so subtracting 2 clears it.
        if (selectedRow == 0) {
            scrollState -= 2;
        }
        repaint();
    }

    /**
     * scrolls down visiable ledger view
     */
    private void scrollDown() {
        scrollState = scrollState | 2 | 1;
        // The selection may not land on the summary rows, so its highest value is rows.size() or
        // visibleRows minus adjustment. Example: 6 records plus Actual and Available make 8 rows,
        // adjustment is 3, and the selection stops at 5, the last record.
        int adjustment = 2;
        if (availableMode) {
            adjustment = 3;
        }
        if (rows.size() < visibleRows) {
            if (selectedRow < rows.size() - adjustment) {
                selectedRow++;
            }
        } else if (selectedRow < visibleRows >> 1) {
            // In a list longer than the screen, the selection first moves down to the middle row,
            // and then the view scrolls while rows remain below lastVisibleIndex.
            selectedRow++;
        } else if (lastVisibleIndex < rows.size() - 1) {
            scrollIndex++;
            lastVisibleIndex++;
            Graphics backgroundBufferGraphics = backBuffer.getGraphics();
            Graphics contentBufferGraphics = contentBuffer.getGraphics();
            //scroll by height of row
            backgroundBufferGraphics.drawImage(contentBuffer,
                    0, 0 - rowHeight, Graphics.LEFT | Graphics.TOP);
            contentBufferGraphics.setColor(backgroundColor);
            contentBufferGraphics.fillRect(0, 0, contentBuffer.getWidth(),
                    contentBuffer.getHeight());
            contentBufferGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT
                    | Graphics.TOP);
            paintRow(contentBufferGraphics, lastVisibleIndex, (visibleRows
                    * rowHeight) - rowHeight);
            // The thumb moves down by one step, matching the one-row scroll.
            scrollPixel += thumbStep;
        } else if (selectedRow < visibleRows - adjustment) {
            // Once the last row is in view, the selection moves on toward the bottom and stops
            // before the summary rows.
            selectedRow++;
        }
        // scrollState-- removes the down bit (1), which the first line set, once the selection
        // reaches the highest value the steps above allow.
        if (rows.size() >= visibleRows && selectedRow == visibleRows
                - adjustment) {
            scrollState--;
        } else if (rows.size() < visibleRows && selectedRow == rows.size()
                - adjustment) {
            scrollState--;
        }
        repaint();
    }

    /**
     * offsets columns to the right for viewing remaing columns
     */
    private void scrollColumnRight() {
        // columnOffset runs from 0 to 4. At 4 only the description column starts at the left edge,
        // so the right bit is cleared.
        scrollState = scrollState | 4 | 8;
        if (columnOffset < columnWidths.length - 1) {
            columnOffset++;
        }
        if (columnOffset == columnWidths.length - 1) {
            scrollState -= 4;
        }
        repaint();
    }

    /**
     * scrolling column to the offest of the left
     */
    private void scrollColumnLeft() {
        // At offset 0 the amount column is back at the left edge, so the left bit is cleared.
        scrollState = scrollState | 4 | 8;
        if (columnOffset > 0) {
            columnOffset--;
        }
        if (columnOffset == 0) {
            scrollState -= 8;
        }
        repaint();
    }

    /**
     * edit selected after hitting a button
     */
    private void editSelected() {
        Transaction transaction;
        // Converts the screen row into a rows index.
        int index = selectedRow + scrollIndex;
        // Records the current record count (rows without the summary rows), so that loadRecords
        // can tell after the edit whether a record was removed.
        selectionIndex = rows.size() - 1;
        if (availableMode) {
            selectionIndex--;
        }
        if (rows.size() > 0 && hasSelection) {
            // The editor is given the display and the Transaction object held in rows itself, not
            // a copy.
            controller.setDisplay(display);
            transaction = (Transaction) rows.elementAt(index);
            controller.startAmountEdit(transaction);
        }
    }

    /**
     * Updates record enumeration with information from sort dialog
     */
    public final void applySort() {
        TransactionFilter filter;
        RecordComparator comparator;
        // Resets to the default of date order, no filter, and the Actual and Available rows. Each
        // dialog index then picks either a comparator with a sortMode, or a filter that turns
        // availableMode off.
        int index = sortDialog.getSelectedIndex();
        RecordStore store = AccountManager.getActiveStore();
        filter = null;
        comparator = new DateComparator();
        availableMode = true;
        sortMode = 0;
        //enumerates over records giving options for sorting
        switch (index) {
            case 1:
                comparator = new CategoryComparator();
                sortMode = 2;
                break;
            case 2:
                comparator = new NameSortComparator();
                sortMode = 3;
                break;
            case 3:
                filter = new TransactionFilter(sortDialog.getStartDate(),
                        sortDialog.getEndDate());
                availableMode = false;
                break;
            case 4:
                filter = new TransactionFilter(4,
                        sortDialog.getTypeChoice());
                availableMode = false;
                break;
            case 5:
                filter = new TransactionFilter(5,
                        sortDialog.getDescriptionChoice());
                availableMode = false;
                break;
            case 6:
                filter = new TransactionFilter(0, 1);
                availableMode = false;
                break;
            case 7:
                filter = new TransactionFilter(0, 0);
                availableMode = false;
                break;
            case 8:
                filter = new TransactionFilter(2, 1);
                availableMode = false;
                break;
            case 9:
                filter = new TransactionFilter(2, 0);
                availableMode = false;
                break;
            // Case 0 sets sortMode 1 and falls through to default, keeping the date comparator;
            // filtered and unknown indexes leave sortMode at 0.
            case 0:
                sortMode = 1;
            default:
                break;
        }
        try {
            rowsLoaded = false;
            records.destroy();
            // Blanks contentBuffer, so no old rows show before the reload repaints it.
            contentBuffer.getGraphics().setColor(backgroundColor);
            contentBuffer.getGraphics().fillRect(0, 0,
                    contentBuffer.getWidth(), contentBuffer.getHeight());
            //re-enumerates the records
            if (CnB.registered && sortMode > 0) {
                records = store.enumerateRecords(null, null, false);
            } else {
                records = store.enumerateRecords(filter, comparator, false);
            }
        } catch (Exception e) {
            records = null;
        }
        // The view goes back to the top. Because rowsLoaded is false, showNotify reloads and
        // repaints the rows when setCurrent shows this canvas.
        selectedRow = 0;
        scrollIndex = 0;
        lastVisibleIndex = visibleRows - 1;
        scrollPixel = 0;
        sortDialog.release();
        display.setCurrent(this);
    }

    /**
     * Returns from the sort dialog without applying any changes
     */
    public final void returnFromSort() {
        // Nothing has changed, so the canvas is shown again with its existing rows.
        sortDialog.release();
        display.setCurrent(this);
    }

    /**
     * Handles key presses
     *
     * @param keycode keycode
     */
    protected final void keyPressed(int keycode) {
        // Digit, star and pound codes are handled here first. The keys 2, 4, 6, 8 and 5 mirror up,
        // left, right, down and fire, and the other codes in this group are ignored rather than
        // passed to getGameAction.
        switch (keycode) {
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM3:
            case KEY_NUM7:
            case KEY_NUM9:
                break;
            case KEY_NUM2:
                scrollUp();
                break;
            case KEY_NUM4:
                scrollColumnLeft();
                break;
            case KEY_NUM5:
                editSelected();
                break;
            case KEY_NUM6:
                scrollColumnRight();
                break;
            case KEY_NUM8:
                scrollDown();
                break;
            default:
                switch (getGameAction(keycode)) {
                    case UP:
                        scrollUp();
                        break;
                    case DOWN:
                        scrollDown();
                        break;
                    case LEFT:
                        scrollColumnLeft();
                        break;
                    case RIGHT:
                        scrollColumnRight();
                        break;
                    case FIRE:
                        editSelected();
                        break;
                }
                break;
        }
    }

    /**
     * Responds to commands
     *
     * @param command command
     * @param displayable displayable
     */
    public final void commandAction(Command command, Displayable displayable) {
        //merging cleared amounts into the first record
        if (displayable == mergeDialog) {
            if (command == ConfirmForm.okCommand) {
                // firstRecord starts at -1. On an empty store nextRecordId throws, and the later
                // getRecord(-1) also fails; both happen inside catch blocks, so nothing is saved.
                int sum = 0, firstRecord = -1;
                Transaction transaction = null;
                RecordStore store = AccountManager.getActiveStore();
                try {
                    // Merge opens the records newest first so that firstRecord, the record kept, is
                    // the newest. The user's order setting is restored afterwards.
                    DateComparator.ascending = false;
                    records.destroy();
                    records = store.enumerateRecords(null, new DateComparator(),
                            false);
                } catch (Exception e) {
                }
                try {
                    // The first id is the newest record. It is kept and skipped by the loop, while
                    // every later cleared record adds to sum and is deleted.
                    firstRecord = records.nextRecordId();
                    while (records.hasNextElement()) {
                        int recordId = records.nextRecordId();
                        transaction = new Transaction(store.getRecord(recordId));
                        if (transaction.isCleared()) {
                            sum += transaction.getAmount();
                            // The enumeration was made with keepUpdated false, so deleting records
                            // does not change the remaining ids it returns.
                            store.deleteRecord(recordId);
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // The kept record's own amount is added whether or not it is cleared. Example:
                    // a newest record of 500, uncleared, plus cleared records of 100 and -30 gives
                    // 570.
                    transaction = new Transaction(store.getRecord(firstRecord));
                    transaction.setAmount(sum + transaction.getAmount());
                    // Category and description -1 mark the merged record as a balance entry; Delete
                    // refuses categories 0, -1 and -2.
                    transaction.setCategory(-1);
                    transaction.setDescriptionId(-1);
                    transaction.setDate(new Date());
                    transaction.setRecordId(firstRecord);
                    controller.saveTransaction(transaction);
                } catch (Exception e) {
                }
                // Puts the view back at the top with the Actual and Available rows, and restores
                // the order flag from the option. refresh then rebuilds the enumeration made for
                // the merge.
                selectedRow = 0;
                scrollIndex = 0;
                lastVisibleIndex = visibleRows - 1;
                availableMode = true;
                DateComparator.ascending = OptionsForm.isLatestFirst();
                ConfirmForm.clearCommands();
                mergeDialog = null;
                refresh();
                display.setCurrent(this);
            } else {
                display.setCurrent(this);
                ConfirmForm.clearCommands();
                mergeDialog = null;
            }
        }
        //ledger commands
        if (displayable == this) {
            if (command == mainCommand) {
                // Setting exiting before leaving lets hideNotify release resources when the
                // previous screen replaces this one.
                exiting = true;
                display.setCurrent(previousDisplayable);
            }
            if (command == editCommand) {
                editSelected();
            }
            if (command == addCommand) {
                controller.setDisplay(display);
                // Add opens the editor with a new, empty Transaction.
                controller.startAmountEdit(new Transaction());
            }
            if (command == deleteCommand) {
                Alert alert;
                int index = selectedRow + scrollIndex;
                int typeId = ((Transaction) rows.elementAt(index)).getCategory();
                // Categories 0, -1 and -2 are refused, and the alert names them as balance rows;
                // the merge command gives its kept record category -1.
                if (!(typeId == 0 || typeId == -1 || typeId == -2)) {
                    selectionIndex = rows.size() - 1;
                    if (availableMode) {
                        selectionIndex--;
                    }
                    controller.setDisplay(display);
                    controller.confirmDelete((Transaction) rows.elementAt(
                            index));
                    // The rows are reloaded on the next showNotify, once the delete confirmation
                    // hands the screen back.
                    rowsLoaded = false;
                } else {
                    alert = new Alert("Delete Alert",
                            "Can not delete Begining Balance,"
                            + "\nCombind Balance or Adjusted Balance", null,
                            AlertType.ALARM);
                    alert.setTimeout(3000);
                    display.setCurrent(alert, this);
                }
            }
            if (command == markClearedCommand) {
                int index = selectedRow + scrollIndex;
                selectionIndex = rows.size() - 1;
                if (availableMode) {
                    selectionIndex--;
                }
                // Only an uncleared row changes. The object in rows is changed and saved, then the
                // rows are reloaded and repainted at once, because the canvas stays current and
                // showNotify would not run.
                if (!((Transaction) rows.elementAt(index)).isCleared()) {
                    ((Transaction) rows.elementAt(index)).setCleared(true);
                    controller.saveTransaction((Transaction) rows.elementAt(
                            index));
                    loadRecords();
                    paintRows(contentBuffer.getGraphics());
                    repaint();
                }
            }
            if (command == mergeCommand) {
                // This canvas listens to the merge dialog itself; its OK and cancel are handled at
                // the top of commandAction by comparing displayable with mergeDialog.
                mergeDialog = new ConfirmForm(display,
                        "Merge Transactions",
                        "Are you Sure you want to merge transactions?\n"
                        + "This can not be undone!");
                mergeDialog.setOkScreen(this);
                mergeDialog.setCancelScreen(this);
                mergeDialog.setCommandListener(this);
                display.setCurrent(mergeDialog);
            }
            if (command == viewSortCommand) {
                // A new dialog is made on every use; applySort and returnFromSort both release it
                // before showing the canvas again.
                sortDialog = new ViewOptionsList(display);
                sortDialog.setListener(this);
                display.setCurrent(sortDialog);
            }
        }
    }
}
