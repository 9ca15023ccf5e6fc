package id.mime.pro.unovegas.mime;

import android.database.Cursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Lets a for-each loop walk a cursor: each step moves the cursor to its next row and hands the
 * cursor itself back, positioned on that row.
 */
public class CursorUtils {

    public static Iterable<Cursor> iterate(final Cursor cursor) {
        return new Iterable<Cursor>() {
            @Override
            public Iterator<Cursor> iterator() {
                cursor.moveToPosition(-1);
                return new Iterator<Cursor>() {
                    @Override
                    public boolean hasNext() {
                        return cursor.getPosition() < cursor.getCount() - 1;
                    }

                    @Override
                    public Cursor next() {
                        if (!cursor.moveToNext()) {
                            throw new NoSuchElementException();
                        }
                        return cursor;
                    }
                };
            }
        };
    }
}
