package mo.in.en.photofolder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import mo.in.en.photofolder.PlayPuzzle;

/**
 * This custom view draws the game board.
 */
public class PuzzleView extends View {

    /**
     * Each piece in the puzzle keeps track of two indices.
     * One is the piece's home index on the game board.
     * The other tells which piece currently sits in the slot.
     */
    public class Piece {
        public int homeIndex;	// home index on the game board
        public int slotIndex;	// index of the piece currently in the slot
        public Bitmap bitmap;	// piece stored as Bitmap
    }

    private Bitmap[] pieces = null;		// Store the bitmap of each piece.
    private Piece[][] homeGrid = null;	// Keep track of each piece's home position (as a destination slot on the game board).
    private Piece[][] boardGrid = null;	// Keep track of each piece's current slot position.

    private Context context;
    private PointF touchPoint = new PointF();	// Coordinates of a touch event
    private Bitmap sourceBitmap;
    private Paint paint;						// For drawing the board only

    private int step = 0;
    private int columns = 4;
    private int rows = 4;
    private int pieceWidth;				// Dimension of a piece
    private int pieceHeight;
    private int emptyRow;				// The coordinates of the empty slot
    private int emptyCol;
    private int touchRow;				// The coordinates of the slot on which the player touched
    private int touchCol;
    private float touchX;				// The point at which the player touched
    private float touchY;
    private int cellWidth;
    private int cellHeight;
    private int boardWidth;
    private int boardHeight;


    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Needs boardGrid already built, since slot bitmaps are written into it. Integer division
     * drops leftover pixels: 403 px over 4 columns gives 100 px pieces and a 400 px board.
     */
    private void splitBitmap(Bitmap bmp) {

        this.pieceWidth = bmp.getWidth() / columns;
        this.pieceHeight = bmp.getHeight() / rows;
        cellWidth = pieceWidth;
        cellHeight = pieceHeight;

        pieces = new Bitmap[columns * rows];

        // Split the input bitmap into pieces.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                pieces[(row * columns) + col] = Bitmap.createBitmap(bmp, col*pieceWidth, row*pieceHeight, pieceWidth, pieceHeight);
            }
        }

        // Give each board slot the bitmap of the piece it holds, leaving the last slot empty.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // The bottom-right slot gets no bitmap, matching the empty position initBoard
                // sets.
                boardGrid[row][col].bitmap = ((row == rows - 1) && (col == columns - 1)) ? null: pieces[boardGrid[row][col].slotIndex];
            }
        }

        boardWidth = cellWidth * columns;
        boardHeight = cellHeight * rows;
    }

    /**
     * The empty piece carries slotIndex rows*columns, which never equals a homeIndex, so a solved
     * board scores one less than the cell count, 15 on 4x4.
     */
    private boolean isSolved() {
        int solvedPercentage = 0;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (homeGrid[row][col].homeIndex == boardGrid[row][col].slotIndex)
                    ++solvedPercentage;
            }
        }

        return solvedPercentage >= (rows * columns) - 1;
    }

    private int[] shuffle(int size) {
        int[] numbers = new int[size];
        Vector<Integer> numbersVector = new Vector<Integer>();

        for (int i = 0; i < size - 1; i++) {
            // Truncation toward zero maps the range -1 to size-1 onto 0..size-2, so the loop draws
            // exactly the size-1 distinct values it needs and always ends.
            int index = (int) (Math.random() * (double) size - 1.0);
            while (numbersVector.contains(index)) {
                index = (int) (Math.random() * (double) size - 1.0);
            }
            numbersVector.add(index);
            numbers[i] = index;
        }
        // The largest value sits last, so it adds no inversions and the empty piece starts
        // bottom-right.
        numbers[size - 1] = size;

        // Check number parity to check if puzzle is solvable. If the parity is odd, reshuffle.
        int parity = 0;
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (numbers[i] > numbers[j]) {
                    ++parity;
                }
            }
        }

        // An odd inversion count triggers a fresh draw, repeated until an even one comes up.
        return (parity % 2) == 0 ? numbers : shuffle(size);
    }

    // Check if a touch event matches a puzzle piece and try to move accordingly.
    private void tryMove() {
        // 1 means the game is being played
        if (PlayPuzzle.gameState != 1)
            return;

        // Cell from the touch point, e.g. x 250 with 100 px cells gives column 2.
        this.touchCol = (int) touchPoint.x / cellWidth;
        this.touchRow = (int) touchPoint.y / cellHeight;

        if (this.touchCol >= columns || this.touchRow >= rows)
            return;

        Piece touchedTile = boardGrid[this.touchRow][this.touchCol];

        // Check if the touched piece can be moved.
        if (touchedTile.bitmap == null)
            return;

        Piece emptyTile = boardGrid[this.emptyRow][this.emptyCol];

        // With the next test this accepts only the four orthogonal neighbours of the empty slot;
        // diagonal cells fail the second test.
        if ((Math.abs(this.touchCol - this.emptyCol) == 1) || (Math.abs(this.touchRow - this.emptyRow) == 1)) {

            if (((this.touchCol == this.emptyCol) && (this.touchRow != this.emptyRow)) || ((this.touchRow == this.emptyRow) && (this.touchCol != this.emptyCol))) {

                // Counts only accepted moves, not touches.
                ++step;
                swapPieces(touchedTile, emptyTile);

                if (isSolved()) {
                    // Fills the empty corner with the last piece so the finished picture is whole.
                    boardGrid[rows-1][columns-1].bitmap = pieces[(columns*rows)-1];
                    // 4 means the puzzle is finished
                    PlayPuzzle.gameState = 4;
                }
            }
        }
    }

    // Swap two given pieces.
    private void swapPieces(Piece piece1, Piece piece2) {

        int tmp = piece1.slotIndex;
        piece1.slotIndex = piece2.slotIndex;
        piece2.slotIndex = tmp;

        Bitmap bmpTmp = piece1.bitmap;
        piece1.bitmap = piece2.bitmap;
        piece2.bitmap = bmpTmp;

        // Relies on tryMove having set touchRow and touchCol and on piece2 being the empty tile:
        // the empty slot moves to the touched cell.
        this.emptyRow = touchRow;
        this.emptyCol = touchCol;

        invalidate();
    }

    /**
     * Needs sourceBitmap set first. Both grids must exist before splitBitmap, which fills
     * boardGrid's bitmaps. The step count is left unchanged.
     */
    public void initBoard() {

        homeGrid = new Piece[rows][columns];
        boardGrid = new Piece[rows][columns];

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Piece tile = new Piece();
                tile.homeIndex = (row * columns) + col;	// Home positions of pieces
                homeGrid[row][col] = tile;
            }
        }

        int arr[] = shuffle(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Piece tile = new Piece();
                tile.slotIndex = arr[(row * columns) + col];
                boardGrid[row][col] = tile;
            }
        }

        splitBitmap(sourceBitmap);

        this.emptyRow = rows - 1;
        this.emptyCol = columns - 1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Nothing is drawn before a bitmap has been given.
        if (null == pieces)
            return;

        if (paint == null)
            paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0, 0, 0, 0));

        // Fill the board area with a transparent color.
        canvas.drawRect(0, 0, boardWidth, boardHeight, paint);

        // Shows the full picture in home order, ignoring the current board.
        if (PlayPuzzle.readyToStart) {
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < columns; col++)
                    canvas.drawBitmap(pieces[(row * columns) + col], col*cellWidth, row*cellHeight, null);
        } else {

            // Draw the pieces in their current slots, skipping the empty one.
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    final Bitmap bmp = boardGrid[row][col].bitmap;
                    if(null != bmp)
                        canvas.drawBitmap(bmp, col*cellWidth, row*cellHeight, null);
                }
            }
        }
    }

    public int getStep() {
        return this.step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();

        // Returning false on a down event outside the board stops Android sending the rest of that
        // gesture here.
        if ((touchX > boardWidth) || (touchY > boardHeight))
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down point picks the cell; the up position is not used.
                touchPoint.set(touchX, touchY);
                return true;
            case MotionEvent.ACTION_UP:
                tryMove();
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Each call reshuffles the board and puts the empty slot back bottom-right.
     */
    public void setBitmap(Bitmap bmp) {
        this.sourceBitmap = bmp;

        if(null == paint)
            paint = new Paint();

        initBoard();
    }

    public void setStep(int step) {
        this.step = step;
    }
}
