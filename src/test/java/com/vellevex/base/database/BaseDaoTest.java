/*
 * Tests BaseDao's table mapping on SQLite through DatabaseManager. Each DAO maps the fields of its
 * entity class to columns. open initialises the singleton manager with the DAOs and a schema
 * version, and close in @After releases it, so each test opens afresh. NoteDao varies its schema
 * by version: version 1 drops the extra column, and version 2 marks it as added in version 2.
 * Reopening at version 2 therefore upgrades the table while keeping its rows. ItemDao uses an
 * integer auto-increment key.
 */
package com.vellevex.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    /**
     * Fields map to columns by name, and title is the key.
     */
    public static class Note {
        String title;
        int count;
        boolean done;
        String extra;
    }

    public static class Item {
        long id;
        String name;
    }

    static class NoteDao extends BaseDao<Note> {
        NoteDao(int version) {
            // columns is already filled when this body runs, since the BaseDao constructor runs
            // first.
            if (version == 1) {
                removeColumn("extra");
            } else {
                // Marking extra as a version 2 column lets the upgrade from version 1 add it to
                // the existing table.
                columns.get("extra").setVersion(2);
            }
        }

        @Override
        public Column getPrimaryKey() {
            return new Column("title").setPrimaryKey(true);
        }
    }

    static class ItemDao extends BaseDao<Item> {
        @Override
        public Column getPrimaryKey() {
            // An Integer key set to auto-increment leaves the ids to SQLite.
            return new Column("id").setType(Column.ColumnType.Integer).setAutoIncrement(true);
        }
    }

    private static Note note(String title, int count) {
        Note note = new Note();
        note.title = title;
        note.count = count;
        return note;
    }

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        return item;
    }

    private static <T> void open(int version, BaseDao<?>... daos) {
        // The same file name each time makes the version 2 open reuse the table created at version
        // 1.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication(), "base.db",
                new ArrayList<BaseDao>(Arrays.asList(daos)), version, false);
    }

    @After
    public void close() {
        DatabaseManager.getInstance().close();
    }

    @Test
    public void createInsertQueryUpdateDeleteAndUpgrade() {
        NoteDao dao = new NoteDao(1);
        open(1, dao);
        assertTrue(dao.insert(note("a", 1)));
        assertTrue(dao.insert(note("b", 2)));
        Note changed = note("a", 5);
        changed.done = true;
        // With a null where builder, the stored row with key a is updated to count 5 and done
        // true.
        assertTrue(dao.update(changed, null));
        ArrayList<Note> rows = dao.query(new QueryBuilder().whereEquals("title", "a"), null, null);
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).count);
        assertTrue(rows.get(0).done);
        // One where builder shared by every entity of updateAll.
        assertTrue(dao.updateAll(new ArrayList<>(Arrays.asList(note("a", 6), note("b", 7))),
                new QueryBuilder().whereGreater("count", "0")));
        // Each entity still lands on its own row, giving counts 6 and 7 in title order.
        assertEquals(Arrays.asList(6, 7), counts(dao.query(null, "title", null)));
        // delete returns true when a row was removed and false when nothing matched.
        assertTrue(dao.delete(new QueryBuilder().whereEquals("title", "b")));
        assertFalse(dao.delete(new QueryBuilder().whereEquals("title", "b")));
        close();

        NoteDao upgraded = new NoteDao(2);
        open(2, upgraded);
        Note withExtra = note("c", 3);
        withExtra.extra = "x";
        assertTrue(upgraded.insert(withExtra));
        // Row a survives the upgrade and sorts before the new row c, which keeps its extra value.
        ArrayList<Note> all = upgraded.query(null, "title", null);
        assertEquals(2, all.size());
        assertEquals("a", all.get(0).title);
        assertEquals("x", all.get(1).extra);
    }

    @Test
    public void autoIncrementKeyIsAssignedBySqlite() {
        ItemDao dao = new ItemDao();
        open(1, dao);
        Item first = item("one");
        // The id 7 set here is not kept: SQLite assigns 1, then 2 and 3 to the rows added by
        // insertAll.
        first.id = 7;
        assertTrue(dao.insert(first));
        assertTrue(dao.insertAll(new ArrayList<>(Arrays.asList(item("two"), item("three")))));
        ArrayList<Item> rows = dao.query(null, "id", null);
        assertEquals(3, rows.size());
        assertEquals(1, rows.get(0).id);
        assertEquals("three", rows.get(2).name);
        assertEquals(3, rows.get(2).id);
    }

    @Test
    public void queryBuilderJoinsConditionsWithAnd() {
        NoteDao dao = new NoteDao(1);
        open(1, dao);
        dao.insertAll(new Note[]{note("a", 1), note("b", 2), note("c", 3), note("ab", 4)});
        // IN a, b, c combined with count > 1 leaves b (2) and c (3); a fails the count, and ab is
        // not in the list.
        assertEquals(Arrays.asList("b", "c"), titles(dao.query(new QueryBuilder()
                .whereIn("title", new ArrayList<>(Arrays.asList("a", "b", "c"))).whereGreater("count", "1"), "title", null)));
        // LIKE a% matches a and ab, and count < 4 drops ab, whose count is 4.
        assertEquals(Arrays.asList("a"), titles(dao.query(new QueryBuilder()
                .whereLike("title", "a%").whereLess("count", "4"), null, null)));
        // The third argument "2" keeps the first two rows by title: a and ab, since ab sorts
        // before b.
        assertEquals(Arrays.asList("a", "ab"), titles(dao.query(null, "title", "2")));
        // An empty IN list matches nothing, even when combined with a matching equality.
        Cursor none = dao.queryCursor(new QueryBuilder().whereIn("title", new ArrayList<String>())
                .whereEquals("title", "a"), null, null);
        assertEquals(0, none.getCount());
        none.close();
        // The table check finds a table named after the entity class, Note, and returns 1.
        Cursor cursor = DatabaseManager.getInstance().rawQuery(DatabaseManager.tableExistsSql("Note"), null);
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    private static ArrayList<Integer> counts(ArrayList<Note> notes) {
        ArrayList<Integer> counts = new ArrayList<>();
        for (Note note : notes) {
            counts.add(note.count);
        }
        return counts;
    }

    private static ArrayList<String> titles(ArrayList<Note> notes) {
        ArrayList<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.title);
        }
        return titles;
    }
}
