/*
 * Drives real mouse and keyboard input through java.awt.Robot to check drag and drop between
 * lists, a tree and tables wrapped by DnDUtils. Helpers convert component points to screen points
 * on the event thread. They press, move in small steps, optionally hold Control for the second
 * half to copy, release, and then let the drop settle. Each test builds its frame on the event
 * thread, acts from the test thread and reads the models back on the event thread. Tree shapes are
 * flattened to a string so one assertion covers the whole structure.
 */
package jp.elvera.framework.ui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class DnDUtilsTest {

    /**
     * A Robot needs a real display; its 15 ms auto delay spaces every generated event so Swing
     * sees a paced gesture rather than a burst.
     */
    final Robot robot;

    DnDUtilsTest() throws Exception {
        robot = new Robot();
        robot.setAutoDelay(15);
    }

    static Point onScreen(JComponent c, Point p) throws Exception {
        Point[] r = new Point[1];
        // Screen position depends on the live component hierarchy, so the conversion runs on the
        // event thread; p is copied so the caller's point is left unchanged.
        SwingUtilities.invokeAndWait(() -> {
            r[0] = new Point(p);
            SwingUtilities.convertPointToScreen(r[0], c);
        });
        return r[0];
    }

    /** Point a few pixels into the top of the node's row. */
    static Point row(JTree tree, DefaultMutableTreeNode node) throws Exception {
        Rectangle[] r = new Rectangle[1];
        // getPathBounds gives null for a node whose row is not viewable, which is why the tests
        // expand every row first.
        SwingUtilities.invokeAndWait(() -> r[0] = tree.getPathBounds(new TreePath(node.getPath())));
        // The offset stays inside the row's bounds; for a row at (20, 36) the press lands at (25,
        // 39) in tree coordinates before conversion.
        return onScreen(tree, new Point(r[0].x + 5, r[0].y + 3));
    }

    void move(Point from, Point to) {
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps with integer division; from x=100 to x=200 they visit 110, 120, …,
            // 200, and step 10 always lands exactly on the target. Several moves let the drag
            // recogniser see motion past its threshold.
            robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
        }
        // waitForIdle lets the event thread handle the moves before the caller continues.
        robot.waitForIdle();
    }

    void press(Point from) {
        robot.mouseMove(from.x, from.y);
        // The button stays down; the caller is responsible for the release.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** Drags with the mouse; the copy key goes down once the drag is under way. */
    void drag(Point from, Point to, boolean copy) throws Exception {
        Point middle = new Point((from.x + to.x) / 2, (from.y + to.y) / 2);
        press(from);
        move(from, middle);
        if (copy) {
            // Control goes down only after the gesture has started and stays held through the
            // release, so the drop is seen with the copy modifier.
            robot.keyPress(KeyEvent.VK_CONTROL);
        }
        move(middle, to);
        // The mouse is released before Control so the drop itself happens while the key is still
        // down.
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (copy) {
            robot.keyRelease(KeyEvent.VK_CONTROL);
        }
        robot.waitForIdle();
        // The pause gives the drop and the model updates posted after it time to run; the second
        // waitForIdle drains whatever they queued.
        Thread.sleep(300);
        robot.waitForIdle();
    }

    static String tree(DefaultMutableTreeNode node) {
        // Produces text such as root[F1[n2], F2[n1, m]]: the user object, then for a non-leaf node
        // the list of its children's strings in List.toString bracket-and-comma form.
        StringBuilder s = new StringBuilder(String.valueOf(node.getUserObject()));
        if (!node.isLeaf()) {
            s.append(Collections.list(node.children()).stream()
                    .map(n -> tree((DefaultMutableTreeNode) n)).toList());
        }
        return s.toString();
    }

    @Test
    void listsTreesAndTablesMoveAndCopyItemsWithAGhost() throws Exception {
        DefaultListModel<String> m1 = new DefaultListModel<>();
        DefaultListModel<String> m2 = new DefaultListModel<>();
        m1.addAll(List.of("a", "b", "c"));
        m2.addAll(List.of("x"));
        JList<String> l1 = new JList<>(m1);
        JList<String> l2 = new JList<>(m2);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode f1 = new DefaultMutableTreeNode("F1");
        DefaultMutableTreeNode n1 = new DefaultMutableTreeNode("n1");
        DefaultMutableTreeNode n2 = new DefaultMutableTreeNode("n2");
        DefaultMutableTreeNode f2 = new DefaultMutableTreeNode("F2");
        DefaultMutableTreeNode m = new DefaultMutableTreeNode("m");
        root.add(f1);
        f1.add(n1);
        f1.add(n2);
        root.add(f2);
        f2.add(m);
        JTree tree = new JTree(new DefaultTreeModel(root));
        DefaultTableModel t1 = new DefaultTableModel(new Object[][]{{"r1", 1}, {"r2", 2}}, new Object[]{"A", "B"});
        DefaultTableModel t2 = new DefaultTableModel(new Object[][]{{"s1", 9}}, new Object[]{"A", "B"});
        JTable table1 = new JTable(t1);
        JTable table2 = new JTable(t2);
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            // The 2×3 grid holds five panes, so one cell stays empty.
            frame.setLayout(new GridLayout(2, 3, 10, 10));
            // The frame receives what each draggable* call returns.
            frame.add(DnDUtils.draggableList(l1));
            frame.add(DnDUtils.draggableList(l2));
            frame.add(DnDUtils.draggableTree(tree));
            frame.add(DnDUtils.draggableTable(table1));
            frame.add(DnDUtils.draggableTable(table2));
            // getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
            // expansions and leaves every node with visible bounds for row().
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            frame.setBounds(20, 20, 600, 400);
            frame.setVisible(true);
        });
        robot.waitForIdle();
        try {
            // A list item moves to another list; the ghost follows the mouse on the glass pane.
            Point from = onScreen(l1, new Point(10, 5));
            press(from);
            // The button is still held here so the glass pane can be checked in the middle of the
            // drag. A y of 60 is below l2's single item, and the result below puts "a" after "x".
            move(from, onScreen(l2, new Point(10, 60)));
            SwingUtilities.invokeAndWait(() -> {
                assertSame(DnDGlassPane.getGlassPane(), frame.getGlassPane());
                assertTrue(DnDGlassPane.getGlassPane().isVisible());
            });
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.waitForIdle();
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(() -> {
                // A plain drag is a move: "a" has left m1.
                assertEquals(List.of("b", "c"), Collections.list(m1.elements()));
                assertEquals(List.of("x", "a"), Collections.list(m2.elements()));
                assertFalse(DnDGlassPane.getGlassPane().isVisible());
            });

            // A moved tree node ends in its new place only.
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(n1.getPath())));
            // Dropped on m's row, n1 ends up in F2 before m and is gone from F1.
            drag(row(tree, n1), row(tree, m), false);
            assertEquals("root[F1[n2], F2[n1, m]]", tree(root));

            // A parent selected before its child carries the child along.
            SwingUtilities.invokeAndWait(() -> {
                tree.expandPath(new TreePath(f2.getPath()));
                // F1 and its child n2 are both selected. The expected string shows n2 only once,
                // still under F1, so the child is not moved twice.
                tree.setSelectionPaths(new TreePath[]{new TreePath(f1.getPath()),
                        new TreePath(((DefaultMutableTreeNode) f1.getFirstChild()).getPath())});
            });
            // The drop target is m, the last child of F2, and F1 lands just before it.
            drag(row(tree, f1), row(tree, (DefaultMutableTreeNode) f2.getLastChild()), false);
            assertEquals("root[F2[n1, F1[n2], m]]", tree(root));
            // A node dropped into its own subtree is refused and stays.
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(f2.getPath())));
            // F2 is dragged onto n1, its own child; the tree string is unchanged.
            drag(row(tree, f2), row(tree, (DefaultMutableTreeNode) f2.getFirstChild()), false);
            assertEquals("root[F2[n1, F1[n2], m]]", tree(root));

            // A table row copied to another table with the copy key stays in its source.
            SwingUtilities.invokeAndWait(() -> table1.setRowSelectionInterval(1, 1));
            // A y of rowHeight + 5 falls in the second row, r2; true holds Control for a copy.
            drag(onScreen(table1, new Point(10, table1.getRowHeight() + 5)), onScreen(table2, new Point(10, 80)), true);
            SwingUtilities.invokeAndWait(() -> {
                // getDataVector returns vectors of row vectors, which compare equal to these lists
                // through List.equals.
                assertEquals(List.of(List.of("r1", 1), List.of("r2", 2)), t1.getDataVector());
                assertEquals(List.of(List.of("s1", 9), List.of("r2", 2)), t2.getDataVector());
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void aRowMovesOutOfAFilteredTableWithAHiddenColumn() throws Exception {
        DefaultTableModel t1 = new DefaultTableModel(new Object[][]{{"r1", 1, "x"}, {"r2", 2, "y"}, {"r3", 3, "z"}},
                new Object[]{"A", "B", "C"});
        DefaultTableModel t2 = new DefaultTableModel(new Object[][]{{"s1", 9}}, new Object[]{"A", "B"});
        JTable table1 = new JTable(t1);
        JTable table2 = new JTable(t2);
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(t1);
            // Only rows whose column 0 matches r[23] are shown, so the view lists r2 and r3.
            sorter.setRowFilter(RowFilter.regexFilter("r[23]", 0));
            table1.setRowSorter(sorter);
            // Column C is removed from the view only; the model still has three columns.
            table1.removeColumn(table1.getColumnModel().getColumn(2));
            frame.setLayout(new GridLayout(1, 2, 10, 10));
            frame.add(DnDUtils.draggableTable(table1));
            frame.add(DnDUtils.draggableTable(table2));
            frame.setBounds(20, 20, 400, 200);
            frame.setVisible(true);
            // View row 1 is r3 under the filter, although model row 1 is r2.
            table1.setRowSelectionInterval(1, 1);
        });
        robot.waitForIdle();
        try {
            // The second shown row is r3: it leaves the source and lands in the other table.
            drag(onScreen(table1, new Point(10, table1.getRowHeight() + 5)), onScreen(table2, new Point(10, 80)), false);
            SwingUtilities.invokeAndWait(() -> {
                // r3 is removed and not r2, so the dragged view row was converted to its model row
                // before removal.
                assertEquals(List.of(List.of("r1", 1, "x"), List.of("r2", 2, "y")), t1.getDataVector());
                // The moved row carries only the visible columns A and B; the hidden "z" is not
                // included.
                assertEquals(List.of(List.of("s1", 9), List.of("r3", 3)), t2.getDataVector());
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
