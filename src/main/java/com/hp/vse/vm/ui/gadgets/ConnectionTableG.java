/*
 * Lays out registered columns of gadgets as an HTML table and draws connection lines between them
 * through extra route columns. Callers register columns with addColumn and connections with
 * setAssociations, and may add groupings, line ids, alignments and a focus gadget. getNodeList and
 * dump run layoutGadgets, which filters columns through focus, stacks each column's gadgets near
 * the rows of their sources, adds lane rows and routes every incoming connection along bus
 * columns. The inner Table is a grid of Cells holding contents, a row span and horizontal and
 * vertical line ids, where -1 means no line and SEPARATOR marks a shared cell. colIndexes and
 * busIDs are shared layout state that is rebuilt on each layout and shifted as route columns are
 * inserted.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Configuration such as columns, connections, groupings, line ids, alignments and focus persists
 * across renders. Line ids generated during a layout are stored in lineIdPreferences, so later
 * layouts reuse them.
 */
public class ConnectionTableG extends Gadget {

	private static final String SOLID_STYLE = "";
	/**
	 * Style suffixes are appended after the lineH or lineV prefix in a cell's CSS class. The
	 * dashed one marks the loose end of a connection whose source is not found in the table.
	 */
	private static final String DASHED_STYLE = "d";
	private static final int INITIAL_CAPACITY = 100;
	private static final String FOCUS = "focus";
	/**
	 * Line id meaning a line is present but shared. It is drawn for column separators and written
	 * into any cell where two different ids meet. Since -1 means no line, tests of >= SEPARATOR
	 * mean any line at all, and maxId starts here so generated ids begin at 1.
	 */
	private static final int SEPARATOR = 0;
	/**
	 * Number of distinct numbered line styles. getLineStyle wraps larger ids onto these styles.
	 */
	private static final int NUM_LINE_STYLES = 12;
	private static final String HLINE_STYLE_PREFIX = "lineH";
	private static final String VLINE_STYLE_PREFIX = "lineV";

	/**
	 * One grid slot of the layout. It holds optional contents, the number of rows it spans, and
	 * the ids of the horizontal and vertical lines through it, with -1 meaning none. visible is
	 * false for slots covered by the row span of a cell above, and getNodeList skips those slots.
	 */
	protected static class Cell {
		private boolean visible = true;
		private int horizontal = -1;
		private int vertical = -1;
		private Object contents;
		private int height = 1;
		private String hStyle = SOLID_STYLE;
		private String vStyle = SOLID_STYLE;

		public Object getContents() {
			return this.contents;
		}

		public void setContents(Object obj) {
			this.contents = obj;
		}

		public int getHeight() {
			return this.height;
		}

		public void setHeight(final int h) {
			this.height = h;
		}

		public boolean isVisible() {
			return this.visible;
		}

		public void setVisible(final boolean visible) {
			this.visible = visible;
		}

		public int getHorizontal() {
			return this.horizontal;
		}

		public void setHorizontal(final int horiz) {
			this.horizontal = horiz;
		}

		public int getVertical() {
			return this.vertical;
		}

		public void setVertical(final int vert) {
			this.vertical = vert;
		}

		public String getHorizontalStyle() {
			return this.hStyle;
		}

		public String getVerticalStyle() {
			return this.vStyle;
		}

		public void setVerticalStyle(final String style) {
			this.vStyle = style;
		}
	}

	/**
	 * Rectangular grid stored row by row. Every row holds numCols cells, and ensureCapacity,
	 * expandRow and insertColumn keep it that way.
	 */
	protected class Table {
		private ArrayList<ArrayList<Cell>> rows = new ArrayList<ArrayList<Cell>>();
		private int numCols;

		public Table(final int numRows, final int numCols) {
			this.numCols = numCols;
			ensureCapacity(numRows);
		}

		/**
		 * Only grows the grid: it appends rows of fresh cells until there are numRows rows and
		 * leaves existing rows alone, so a smaller value does nothing.
		 */
		public void ensureCapacity(final int numRows) {
			final int oldNumRows = this.rows.size();
			for (int r = oldNumRows; r < numRows; r++) {
				final ArrayList<Cell> aRow = new ArrayList<Cell>();
				this.rows.add(aRow);
				for (int c = 0; c < this.numCols; c++) {
					aRow.add(new Cell());
				}
			}
		}

		/**
		 * Indexes are 0-based. An index out of range makes the ArrayList throw
		 * IndexOutOfBoundsException.
		 */
		public Cell get(final int row, final int col) {
			final ArrayList<Cell> aRow = this.rows.get(row);
			return aRow.get(col);
		}

		public void set(final int row, final int col, final Object obj) {
			final Cell cell = get(row, col);
			cell.setContents(obj);
		}

		public int getNumberOfRows() {
			return this.rows.size();
		}

		public int getNumberOfColumns() {
			return this.numCols;
		}

		/**
		 * Scans one column using obj.equals, so obj must be non-null, and returns the first
		 * matching row or -1. Only the top cell of a spanned gadget holds contents, so the result
		 * is the gadget's own row, not one of its lane rows.
		 */
		public int rowOf(final int col, final Object obj) {
			final int numRows = this.rows.size();
			for (int row = 0; row < numRows; row++) {
				final Cell target = get(row, col);
				if (obj.equals(target.getContents())) {
					return row;
				}
			}
			return -1;
		}

		/**
		 * Inserts addedRows blank rows directly below row and lets every occupied cell in row span
		 * them. Example: for a gadget cell at row 3 with addedRows 2, its height goes from 1 to 3
		 * and rows 4 and 5 are inserted with hidden cells under it, while empty cells of row 3 get
		 * visible empty cells below them.
		 */
		public void expandRow(final int row, final int addedRows) {
			final ArrayList<Cell> aRow = this.rows.get(row);
			for (int i = 0; i < addedRows; i++) {
				final ArrayList<Cell> newRow = new ArrayList<Cell>();
				for (int col = 0; col < this.numCols; col++) {
					final Cell cell = aRow.get(col);
					final Cell newCell = new Cell();
					if (cell.getContents() != null) {
						// The height grows only on the first pass, by the full count.
						if (i == 0) {
							cell.setHeight(cell.getHeight() + addedRows);
						}
						newCell.setVisible(false);
					}
					newRow.add(newCell);
				}
				// Each new row goes in at row + 1 and pushes earlier inserted rows down. The
				// inserted rows are identical, so their order does not matter.
				this.rows.add(row + 1, newRow);
			}
		}

		/**
		 * Inserts an empty cell at col in every row and bumps numCols, so rows added later by
		 * ensureCapacity match. A horizontal line crossing the insertion point is carried through
		 * the new cell.
		 */
		public void insertColumn(final int col) {
			for (final ArrayList<Cell> aRow : this.rows) {
				int leftLine = -1, rightLine = -1, leftVertLine = -1;
				if (col - 1 >= 0) {
					final Cell leftCol = aRow.get(col - 1);
					leftLine = leftCol.getHorizontal();
					leftVertLine = leftCol.getVertical();
				}
				if (col < aRow.size()) {
					rightLine = aRow.get(col).getHorizontal();
				}
				// Takes whichever neighbour carries a line id, and -1 on both sides leaves the new
				// cell empty. Example: left 3 and right -1 give 3.
				int newLine = Math.max(rightLine, leftLine);
				// A left cell whose vertical and horizontal ids are equal is where that line
				// turns, so the line ends there and is not extended. Example: left horizontal 3
				// with left vertical 3 gives -1.
				if ((leftVertLine != -1) && (leftVertLine == leftLine)) {
					newLine = -1;
				}
				final Cell cell = new Cell();
				cell.setHorizontal(newLine);
				aRow.add(col, cell);
			}
			this.numCols++;
		}

		/**
		 * Walks rows startRow to endRow inclusive in column col, accepting either order. With draw
		 * set, it marks each cell with id, or with SEPARATOR where a different line is already
		 * present, and returns true. Without draw, it changes nothing and returns false as soon as
		 * a cell holds another line, so findOpenRow can probe before drawing.
		 */
		public boolean verticalLine(final int col, int startRow, int endRow,
				final int id, final boolean draw) {
			if (startRow > endRow) {
				final int tmp = endRow;
				endRow = startRow;
				startRow = tmp;
			}
			for (int row = startRow; row <= endRow; row++) {
				final Cell cell = get(row, col);
				if (draw) {
					if ((cell.getVertical() == -1)
							|| (cell.getVertical() == id)) {
						cell.setVertical(id);
					} else {
						cell.setVertical(SEPARATOR);
					}
				} else {
					final int existingID = cell.getVertical();
					if ((existingID != -1) && (existingID != id)) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Row-wise counterpart of verticalLine over columns startCol to endCol inclusive. It marks
		 * or tests the horizontal ids of one row by the same rules.
		 */
		public boolean horizontalLine(final int row, int startCol, int endCol,
				final int id, final boolean draw) {
			if (startCol > endCol) {
				final int tmp = endCol;
				endCol = startCol;
				startCol = tmp;
			}
			final ArrayList<Cell> aRow = this.rows.get(row);
			for (int col = startCol; col <= endCol; col++) {
				final Cell cell = aRow.get(col);
				if (draw) {
					if ((cell.getHorizontal() == -1)
							|| (cell.getHorizontal() == id)) {
						cell.setHorizontal(id);
					} else {
						cell.setHorizontal(SEPARATOR);
					}
				} else {
					final int existingID = cell.getHorizontal();
					if ((existingID != -1) && (existingID != id)) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Builds a plain-text picture of the grid, used by dump and printed when connectCells
		 * meets a cell without lanes. Each cell prints its name and a space and pads with fill. It
		 * then prints the height if above 1, then 'h' for hidden cells, then '|' when a vertical
		 * line passes or ':' otherwise.
		 */
		@Override
		public String toString() {
			final int AT_WIDTH = 2; // count a Gadget as this many
															// characters
															// wide
			final StringBuffer b = new StringBuffer();
			// In the first pass, each column's width becomes the longest name plus one space plus
			// AT_WIDTH, and never less than AT_WIDTH.
			final int[] colWidths = new int[this.numCols];
			for (int i = 0; i < this.numCols; i++) {
				colWidths[i] = AT_WIDTH;
			}
			for (int row = 0; row < this.rows.size(); row++) {
				final ArrayList<Cell> aRow = this.rows.get(row);
				for (int col = 0; col < aRow.size(); col++) {
					final Cell cell = aRow.get(col);
					final Object contents = cell.getContents();
					if (contents != null) {
						String text;
						if (contents instanceof Gadget) {
							text = ((Gadget) contents).getName();
						} else {
							text = contents.toString();
						}
						colWidths[col] = Math.max(colWidths[col], text
								.length()
								+ AT_WIDTH + 1);
					}
				}
			}
			for (int row = 0; row < this.rows.size(); row++) {
				final ArrayList<Cell> aRow = this.rows.get(row);
				for (int col = 0; col < aRow.size(); col++) {
					final Cell cell = aRow.get(col);
					// The fill character shows the cell's state: 'x' for hidden, '-' for a
					// horizontal line, and blank otherwise.
					String fill = " ";
					if (!cell.isVisible()) {
						fill = "x";
					} else if (cell.getHorizontal() >= SEPARATOR) {
						fill = "-";
					}
					int length = 0;
					final Object contents = cell.getContents();
					if (contents != null) {
						String text;
						if (contents instanceof Gadget) {
							text = ((Gadget) contents).getName();
						} else {
							text = contents.toString();
						}
						b.append(text);
						b.append(" ");
						length = text.length() + 1;
					}
					for (int i = length; i < colWidths[col] - AT_WIDTH; i++) {
						b.append(fill);
					}
					if (cell.getHeight() > 1) {
						b.append(Integer.toString(cell.getHeight()));
					} else {
						b.append(fill);
					}
					b.append(cell.isVisible() ? fill : "h");
					b.append(cell.getVertical() >= SEPARATOR ? "|" : ":");
				}
				b.append("\n");
			}
			return b.toString();
		}
	}

	/**
	 * Set of gadgets laid out as one contiguous block in a single column. An optional truncator
	 * gadget is appended when only some members are shown. column is set while focus builds the
	 * layout's groups.
	 */
	private static class Grouping implements Cloneable {
		private List<Gadget> gadgets;
		private Gadget truncator;
		private int column = -1;

		public Grouping(final List<Gadget> group, final Gadget truncator) {
			this.gadgets = group;
			this.truncator = truncator;
		}

		public List<Gadget> getGadgets() {
			return this.gadgets;
		}

		public Gadget getTruncator() {
			return this.truncator;
		}

		public int getColumnIndex() {
			return this.column;
		}

		public void setColumnIndex(final int index) {
			this.column = index;
		}

		public void removeGadget(final Gadget g) {
			this.gadgets.remove(g);
		}

		/**
		 * Copies the member list into a new LinkedList, so removeGadget on the copy leaves the
		 * registered grouping intact. The truncator and column index are copied as they stand.
		 */
		@Override
		public Grouping clone() {
			try {
				final Grouping clone = (Grouping) super.clone();
				clone.gadgets = new LinkedList<Gadget>(this.gadgets);
				return clone;
			} catch (final CloneNotSupportedException ex) {
				return null;
			}
		}
	}

	/**
	 * headings, gadgetColumns and separators are parallel lists indexed by gadget column, and
	 * addColumn appends to all three together.
	 */
	private List<String> headings = new ArrayList<String>();
	private List<ArrayList<Gadget>> gadgetColumns = new ArrayList<ArrayList<Gadget>>();
	/**
	 * Maps each gadget to the gadget column it was added to. A gadget added to several columns
	 * maps to the last one, and gadgets absent here are ignored by focus and layout.
	 */
	private HashMap<Gadget, Integer> gadgetColumnMap = new HashMap<Gadget, Integer>(
			INITIAL_CAPACITY);
	private List<Boolean> separators = new ArrayList<Boolean>();
	private Map<Gadget, Gadget.Alignment> alignments = new HashMap<Gadget, Gadget.Alignment>(
			INITIAL_CAPACITY);
	/**
	 * Holds one entry per table column during layout: the line id whose vertical bus runs there,
	 * or -1. findBusCol reads it to reuse a bus.
	 */
	private List<Integer> busIDs;
	/**
	 * Current table column of each gadget column. It starts as the identity and shifts right as
	 * route columns are inserted before a column.
	 */
	int[] colIndexes;
	/**
	 * Maps each source to its targets as passed to setAssociations. A later call for the same
	 * source replaces its collection.
	 */
	private Map<Gadget, Collection<? extends Gadget>> outgoingConnections = new HashMap<Gadget, Collection<? extends Gadget>>(
			INITIAL_CAPACITY);
	/**
	 * Maps each target to its sources, with each source listed once, built up by setAssociations.
	 * Placement, lane counting and routing are all driven from this side.
	 */
	private Map<Gadget, ArrayList<Gadget>> incomingConnections = new HashMap<Gadget, ArrayList<Gadget>>(
			INITIAL_CAPACITY);
	/**
	 * Registered grouping of each member gadget. A gadget named in several groupings maps to the
	 * last one.
	 */
	private Map<Gadget, Grouping> groupedGadgets = new HashMap<Gadget, Grouping>(
			INITIAL_CAPACITY);
	private Set<Grouping> groupings = new HashSet<Grouping>();
	/**
	 * Name resolved through the context at layout time. When it is null, every column is shown
	 * whole.
	 */
	private String focusedGadgetName = null;
	/**
	 * Line id per target gadget, used for every connection into it unless
	 * connectionLineIdPreferences, keyed by target and then source, holds a per-connection id.
	 */
	private Map<Gadget, Integer> lineIdPreferences = new HashMap<Gadget, Integer>(
			INITIAL_CAPACITY);
	private Map<Gadget, Map<Gadget, Integer>> connectionLineIdPreferences = new HashMap<Gadget, Map<Gadget, Integer>>(
			INITIAL_CAPACITY);
	/**
	 * Highest line id seen so far. Generated ids are maxId + 1, so with no preferences they run 1,
	 * 2, 3 and never equal SEPARATOR.
	 */
	private int maxId = SEPARATOR;

	/**
	 * The initial focus name is whatever the inherited get returns for the FOCUS key.
	 */
	public ConnectionTableG(final Context context, final String name) {
		super(context, name);
		this.focusedGadgetName = get(FOCUS);
	}

	public void addColumn(final String heading,
			final Collection<? extends Gadget> gadgets, final boolean separator) {
		// Columns appear left to right in call order, and the gadgets are copied into a new list.
		// With separator set, routeConnections draws a full-height vertical line in the first
		// route column left of this column; the first gadget column never gets one.
		final Integer colIndex = this.gadgetColumns.size();
		this.headings.add(heading);
		this.gadgetColumns.add(new ArrayList<Gadget>(gadgets));
		this.separators.add(separator);
		for (final Gadget gadget : gadgets) {
			this.gadgetColumnMap.put(gadget, colIndex);
		}
	}

	public void addColumn(final String heading,
			final Collection<? extends Gadget> gadgets) {
		addColumn(heading, gadgets, false);
	}

	public void setAssociations(final Gadget gadget,
			final Collection<? extends Gadget> associations) {
		// The associations collection is stored as given, without copying. gadget is registered as
		// an incoming source of each target, skipping duplicates.
		this.outgoingConnections.put(gadget, associations);
		ArrayList<Gadget> incomingList;
		for (final Gadget target : associations) {
			incomingList = this.incomingConnections.get(target);
			if (incomingList == null) {
				incomingList = new ArrayList<Gadget>(4);
				this.incomingConnections.put(target, incomingList);
				incomingList.add(gadget);
			} else {
				if (!incomingList.contains(gadget)) {
					incomingList.add(gadget);
				}
			}
		}
	}

	public void setVerticalAlignment(final Gadget gadget,
			final Gadget.Alignment alignment) {
		// The alignment is written as the valign attribute of the gadget's table cell.
		this.alignments.put(gadget, alignment);
	}

	public void setLineID(final Gadget gadget, final int lineID) {
		// Sets the default line id for connections into gadget and raises maxId, so generated ids
		// stay above it.
		this.lineIdPreferences.put(gadget, lineID);
		this.maxId = Math.max(this.maxId, lineID);
	}

	public void setLineID(final Gadget src, final Gadget target,
			final int lineID) {
		// Stores a per-connection id under target and then src; in getLineID(source, target) it
		// overrides the target's default.
		Map<Gadget, Integer> srcMap = this.connectionLineIdPreferences
				.get(target);
		if (srcMap == null) {
			srcMap = new HashMap<Gadget, Integer>();
			this.connectionLineIdPreferences.put(target, srcMap);
		}
		srcMap.put(src, lineID);
		this.maxId = Math.max(this.maxId, lineID);
	}

	public void setGrouping(final List<Gadget> group, final Gadget truncator) {
		// The list is kept as given, not copied. Its order is the order members are stacked and
		// the order addTruncators restores, and a null truncator means no marker is ever added.
		final Grouping grouping = new Grouping(group, truncator);
		this.groupings.add(grouping);
		for (final Gadget g : group) {
			this.groupedGadgets.put(g, grouping);
		}
	}

	private Grouping getGrouping(final Object gadget) {
		return this.groupedGadgets.get(gadget);
	}

	public void setFocus(final String gadgetName) {
		// An empty name clears the focus, and the value is also stored under FOCUS. A null name
		// throws NullPointerException here.
		this.focusedGadgetName = gadgetName.length() > 0 ? gadgetName : null;
		set(FOCUS, this.focusedGadgetName);
	}

	public static void setFocus(final Context context, final String name,
			final String gadgetName) {
		// Writes gadgetName to the context property formed as name + "." + FOCUS, without needing
		// a table instance.
		context.setProperty(new StringBuilder(name).append(".")
				.append(FOCUS).toString(), gadgetName);
	}

	public Gadget getFocusGadget() {
		Gadget focusedGadget = null;
		// Returns null when no focus name is set. The context lookup result is cast to Gadget.
		if (this.focusedGadgetName != null) {
			focusedGadget = (Gadget) getContext().findGadget(
					this.focusedGadgetName);
		}
		return focusedGadget;
	}

	protected int getLineID(final Gadget source, final Gadget target) {
		// source is the connector or is connected to
		// the destination represents the target identified on the connection table
		final Map<Gadget, Integer> srcMap = this.connectionLineIdPreferences
				.get(target);
		// A per-connection id wins. Otherwise the method falls back to the target's id, which may
		// be generated on the spot.
		if (srcMap == null) {
			return getLineID(target);
		}
		final Integer lineIdObj = srcMap.get(source);
		int lineId;
		if (lineIdObj != null) {
			lineId = lineIdObj;
		} else {
			lineId = getLineID(target);
		}
		return lineId;
	}

	protected int getLineID(final Gadget target) {
		// Assigns and records maxId + 1 the first time it is asked about a target without a
		// preference, so every connection into that target shares one stable id. Example: with no
		// ids set, querying T1 then T2 gives 1 and 2, and asking for T1 again returns 1.
		final Integer lineIdObj = this.lineIdPreferences.get(target);
		int lineId;
		if (lineIdObj != null) {
			lineId = lineIdObj;
		} else {
			lineId = this.maxId + 1;
			setLineID(target, lineId);
		}
		return lineId;
	}

	private int getUniqueIncomingConnections(final Gadget obj) {
		// Counts distinct line ids among obj's incoming connections, because connections with the
		// same id share one lane row. Example: three sources into obj, two set to id 5 and the
		// third defaulting to 7, give 2.
		final Collection<Gadget> incoming = this.incomingConnections.get(obj);
		if (incoming == null) {
			return 0;
		}
		final HashSet<Integer> lineIds = new HashSet<Integer>(incoming.size());
		int id;
		for (final Gadget g : incoming) {
			id = getLineID(g, obj);
			lineIds.add(id);
		}
		return lineIds.size();
	}

	private int getUniqueOutgoingConnections(final Gadget obj) {
		// Same count for obj's outgoing connections, using the id of each connection from obj to a
		// target.
		final Collection<? extends Gadget> outgoing = this.outgoingConnections
				.get(obj);
		if (outgoing == null) {
			return 0;
		}
		final HashSet<Integer> lineIds = new HashSet<Integer>(outgoing.size());
		int id;
		for (final Gadget g : outgoing) {
			id = getLineID(obj, g);
			lineIds.add(id);
		}
		return lineIds.size();
	}

	private Map<Gadget, Grouping> focus(final List<List<Gadget>> focusedColumns) {
		// Fills the empty list passed in with one gadget list per column and returns this layout's
		// groupings keyed by gadget. Without a focus, every column is copied and each registered
		// grouping is cloned, dropping members that are in no column. With a focus, only the focus
		// gadget plus everything reached by following incoming links upstream and outgoing links
		// downstream is kept.
		assert focusedColumns.isEmpty();
		final Map<Gadget, Grouping> focusedGroupedGadgets = new HashMap<Gadget, Grouping>(
				Math.max(this.gadgetColumnMap.size() * 2, 16));
		final int numCols = this.gadgetColumns.size();
		final Gadget focusGadget = getFocusGadget();
		if (focusGadget == null) {
			for (final List<Gadget> aCol : this.gadgetColumns) {
				focusedColumns.add(new ArrayList<Gadget>(aCol));
			}
			boolean modifiedGroups = false;
			for (final Grouping grouping : this.groupings) {
				final Grouping newGrouping = grouping.clone();
				for (final Gadget groupedGadget : grouping.getGadgets()) {
					final int colIndex = findGadgetColumn(groupedGadget);
					if (colIndex >= 0) {
						// The clone takes the column of its members as found, and the last member
						// found decides it.
						newGrouping.setColumnIndex(colIndex);
						focusedGroupedGadgets.put(groupedGadget, newGrouping);
					} else {
						modifiedGroups = true;
						newGrouping.removeGadget(groupedGadget);
					}
				}
			}
			// Truncators are considered only when some registered member was dropped.
			if (modifiedGroups) {
				// some groups lost members, so mark them with their truncators
				addTruncators(focusedColumns, focusedGroupedGadgets);
			}
		} else {
			for (int col = 0; col < numCols; col++) {
				focusedColumns.add(new ArrayList<Gadget>());
			}
			// Both directions are followed for the focus gadget itself. The walk then keeps its
			// direction, so a source's other targets are not pulled in.
			addGadgetAndAssociations(focusGadget, focusedColumns,
					focusedGroupedGadgets, true, true);
			addTruncators(focusedColumns, focusedGroupedGadgets);
			if ((this.gadgetColumns.size() > 0)
					&& (focusedColumns.size() > 0)) {
				// The walk appends gadgets in discovery order. Only the first column is restored
				// to its registration order; the other columns keep discovery order.
				final List<Gadget> origFirstCol = this.gadgetColumns.get(0);
				final List<Gadget> focusedFirstCol = focusedColumns.get(0);
				final List<Gadget> orderedFirstCol = new ArrayList<Gadget>(
						focusedFirstCol.size());
				for (final Gadget gadget : origFirstCol) {
					if (focusedFirstCol.contains(gadget)) {
						orderedFirstCol.add(gadget);
					}
				}
				focusedColumns.set(0, orderedFirstCol);
			}
		}
		return focusedGroupedGadgets;
	}

	private void addGadgetAndAssociations(final Gadget gadget,
			final List<List<Gadget>> columns,
			final Map<Gadget, Grouping> focusedGroupedGadgets,
			final boolean addIncoming, final boolean addOutgoing) {
		// Gadgets in no column are skipped, which also stops the walk at them.
		final int col = findGadgetColumn(gadget);
		if (col != -1) {
			addGadgetGroupToList(gadget, col, columns, focusedGroupedGadgets,
					addIncoming, addOutgoing);
		}
	}

	private boolean addGadgetGroupToList(final Gadget gadget, final int col,
			final List<List<Gadget>> columns,
			final Map<Gadget, Grouping> focusedGroupedGadgets,
			final boolean addIncoming, final boolean addOutgoing) {
		// Adds gadget to column col while honouring its grouping. The first grouped member that is
		// in some column is always added. Later members are added only when gadget is that first
		// member, or when the member is gadget itself. So reaching a group through its first
		// member shows the whole group, and reaching it through another member shows the first
		// member plus that one. Returns true only when a grouped member was newly added.
		boolean added = false;
		final Grouping grouping = getGrouping(gadget);
		if (grouping == null) {
			addGadgetToList(gadget, col, columns, focusedGroupedGadgets,
					addIncoming, addOutgoing);
		} else {
			// This sets the column on the registered grouping itself, not on a copy.
			grouping.setColumnIndex(col);
			final Gadget truncator = grouping.getTruncator();
			Gadget firstGadget = null;
			boolean addAllChildren = false;
			for (final Gadget groupedGadget : grouping.getGadgets()) {
				if (findGadgetColumn(groupedGadget) < 0) {
					continue;
				}
				if (firstGadget == null) {
					firstGadget = groupedGadget;
					if (groupedGadget == gadget) {
						addAllChildren = true;
					}
					if (addGadgetToList(groupedGadget, col, columns,
							focusedGroupedGadgets, addIncoming, addOutgoing)) {
						addFocusedGroupedGadget(focusedGroupedGadgets,
								firstGadget, groupedGadget, col, truncator);
						added = true;
					}
				} else {
					if ((addAllChildren || (groupedGadget == gadget))
							&& addGadgetToList(groupedGadget, col, columns,
									focusedGroupedGadgets, addIncoming,
									addOutgoing)) {
						addFocusedGroupedGadget(focusedGroupedGadgets,
								firstGadget, groupedGadget, col, truncator);
						added = true;
					}
				}
			}
		}
		return added;
	}

	private void addFocusedGroupedGadget(
			final Map<Gadget, Grouping> focusedGroupedGadgets,
			final Gadget parent, final Gadget gadget, final int col,
			final Gadget truncator) {
		// Records gadget in the focused grouping keyed by parent, the group's first shown member,
		// and creates that grouping on first use. Each member is added once and mapped to the same
		// Grouping, so layoutGadgets places them together.
		Grouping grouping = focusedGroupedGadgets.get(parent);
		if (grouping == null) {
			final List<Gadget> gadgets = new ArrayList<Gadget>(3);
			gadgets.add(gadget);
			grouping = new Grouping(gadgets, truncator);
			grouping.setColumnIndex(col);
			focusedGroupedGadgets.put(parent, grouping);
		}
		final List<Gadget> group = grouping.getGadgets();
		if (!group.contains(gadget)) {
			group.add(gadget);
			focusedGroupedGadgets.put(gadget, grouping);
		}
	}

	private boolean addGadgetToList(final Gadget gadget, final int col,
			final List<List<Gadget>> columns,
			final Map<Gadget, Grouping> focusedGroupedGadgets,
			final boolean addIncoming, final boolean addOutgoing) {
		// Only a gadget not yet in its column is added and expanded, which ends the recursion on
		// cycles and repeated paths. Incoming sources are expanded with only the incoming flag,
		// and outgoing targets with only the outgoing flag.
		boolean added = false;
		final List<Gadget> column = columns.get(col);
		if (!column.contains(gadget)) {
			column.add(gadget);
			added = true;
			if (addIncoming) {
				addGadgetsAndAssociations(this.incomingConnections.get(gadget),
						columns, focusedGroupedGadgets, true, false);
			}
			if (addOutgoing) {
				addGadgetsAndAssociations(this.outgoingConnections.get(gadget),
						columns, focusedGroupedGadgets, false, true);
			}
		}
		return added;
	}

	private void addGadgetsAndAssociations(
			final Collection<? extends Gadget> gadgets,
			final List<List<Gadget>> columns,
			final Map<Gadget, Grouping> focusedGroupedGadgets,
			final boolean addIncoming, final boolean addOutgoing) {
		// A null collection, meaning no connections in that direction, is ignored.
		if (gadgets != null) {
			for (final Gadget g : gadgets) {
				addGadgetAndAssociations(g, columns, focusedGroupedGadgets,
						addIncoming, addOutgoing);
			}
		}
	}

	private void addTruncators(final List<List<Gadget>> focusedColumns,
			final Map<Gadget, Grouping> focusedGroupedGadgets) {
		// Works through each distinct focused grouping that has a truncator and restores the
		// registered member order. If fewer members are shown than registered, the truncator is
		// appended to both the grouping and its column, so it is stacked right after them. The
		// last shown member is notified through notifyGroupingChange(0) when it is a
		// ConnectionTableMember.
		final Set<Grouping> groups = new HashSet<Grouping>(focusedGroupedGadgets
				.values());
		for (final Grouping focusedGrouping : groups) {
			final Gadget truncator = focusedGrouping.getTruncator();
			if (truncator != null) {
				final List<Gadget> focusedGadgets = focusedGrouping.getGadgets();
				if (focusedGadgets.size() > 0) {
					final Gadget key = focusedGadgets.get(0);
					final Grouping originalGrouping = this.groupedGadgets
							.get(key);
					final List<Gadget> originalGadgets = originalGrouping
							.getGadgets();
					// Sorts by position in the registered list. For example, registered [A, B, C]
					// and shown [C, A] become [A, C], and since 2 is less than 3 the truncator
					// follows C.
					Collections.sort(focusedGadgets, new Comparator<Gadget>() {
						public int compare(final Gadget o1, final Gadget o2) {
							final int o1Index = originalGadgets.indexOf(o1);
							final int o2Index = originalGadgets.indexOf(o2);
							if (o1Index < o2Index) {
								return -1;
							} else if (o1Index > o2Index) {
								return 1;
							} else {
								return 0;
							}
						}
					});
					if (focusedGadgets.size() < originalGadgets.size()) {
						final Gadget last = focusedGadgets
								.get(focusedGadgets.size() - 1);
						if (last instanceof ConnectionTableMember) {
							((ConnectionTableMember) last)
									.notifyGroupingChange(0);
						}
						final List<Gadget> column = focusedColumns
								.get(focusedGrouping.getColumnIndex());
						column.add(truncator);
						focusedGadgets.add(truncator);
					}
				}
			}

		}
	}

	private int findGadgetColumn(final Object gadget) {
		// Returns -1 when the gadget was never added by addColumn.
		final Integer colIndex = this.gadgetColumnMap.get(gadget);
		if (colIndex != null) {
			return colIndex;
		} else {
			return -1;
		}
	}

	protected Table layoutGadgets() {
		// Runs the whole layout: focus filters the columns, each gadget column is filled top to
		// bottom, and then routeConnections adds lanes and route columns. Columns are filled left
		// to right because placeGroup looks up source rows in columns already written to the
		// table.
		final List<List<Gadget>> focusedColumns = new ArrayList<List<Gadget>>(
				this.gadgetColumns.size());
		final Map<Gadget, Grouping> focusedGroups = focus(focusedColumns);
		final int numColumns = focusedColumns.size();
		int numRows = 0;

		// one initial column index and unassigned bus id for every gadget column
		this.colIndexes = new int[numColumns];
		// Holds one entry per gadget column. insertRouteColumn keeps both arrays in step with the
		// table as columns are added.
		this.busIDs = new ArrayList<Integer>(20);
		for (int i = 0; i < numColumns; i++) {
			this.colIndexes[i] = i;
			this.busIDs.add(-1);
		}

		for (final List<Gadget> aCol : focusedColumns) {
			numRows = Math.max(numRows, aCol.size());
		}
		// Starts with as many rows as the longest column, and ensureCapacity grows the table when
		// placement leaves gaps. With no columns, the empty table is returned before any routing.
		final Table table = new Table(numRows, numColumns);
		if (numColumns <= 0) {
			return table;
		}
		LinkedList<Gadget> currentCol;
		List<List<Gadget>> leftovers;
		int numGadgets, layoutSize, layoutRow;
		Object layoutObject;
		Gadget gadget;
		List<Gadget> group, layout;
		Grouping grouping;
		for (int col = 0; col < numColumns; col++) {
			currentCol = new LinkedList<Gadget>(focusedColumns.get(col));
			numGadgets = currentCol.size();
			layout = new ArrayList<Gadget>(numGadgets);
			leftovers = new ArrayList<List<Gadget>>();
			while (currentCol.size() > 0) {
				gadget = currentCol.removeFirst();
				// A grouped gadget brings its whole focused group, which is removed from the queue
				// so its members are placed once, as one block.
				grouping = focusedGroups.get(gadget);
				if (grouping == null) {
					group = new ArrayList<Gadget>(1);
					group.add(gadget);
				} else {
					group = grouping.getGadgets();
					currentCol.removeAll(group);
				}
				// Column 0 has no sources to align with, so it is passed no table. In later
				// columns, a group whose sources are not found is kept aside.
				if (!placeGroup(col > 0 ? table : null, col, group, layout)) {
					leftovers.add(group);
				}
			}
			// Leftovers go after all aligned groups and are placed like column 0, without source
			// alignment.
			for (final List<Gadget> leftoverGroup : leftovers) {
				placeGroup(null, 0, leftoverGroup, layout);
			}

			// copy layout back to table
			layoutSize = layout.size();
			table.ensureCapacity(layoutSize);
			for (layoutRow = 0; layoutRow < layoutSize; layoutRow++) {
				layoutObject = layout.get(layoutRow);
				// Empty slots stay null and leave the table cell empty.
				if (layoutObject != null) {
					table.set(layoutRow, col, layoutObject);
				}
			}

		}
		routeConnections(table, focusedColumns);
		return table;
	}

	private boolean placeGroup(final Table table, final int col,
			final List<Gadget> group, final List<Gadget> layout) {
		// Puts group into layout as a contiguous block and returns true. When a table is given and
		// no source row is found, it returns false and changes nothing. With a table, the first
		// member that has incoming connections is the anchor: its sources are looked up in earlier
		// columns, nearest column first, and chooseARow tries to put the anchor on one of their
		// rows. Without a table, the candidates are row 0 and the current last layout row, and
		// groupOffset stays -1.
		final int groupSize = group.size();
		int groupOffset = -1;
		Collection<Gadget> assoc;
		final ArrayList<Integer> targetRows;
		if (table != null) {
			assoc = null;
			for (int i = 0; i < groupSize; i++) {
				assoc = this.incomingConnections.get(group.get(i));
				if (assoc != null) {
					groupOffset = i;
					break;
				}
			}
			// Only the first member with incoming connections is examined. If no member has any,
			// the group cannot be aligned.
			if (assoc == null) {
				return false;
			}

			targetRows = new ArrayList<Integer>();
			int targetRow;
			for (final Gadget target : assoc) {
				targetRow = -1;
				for (int assocCol = col - 1; assocCol >= 0; assocCol--) {
					targetRow = table.rowOf(assocCol, target);
					if (targetRow != -1) {
						targetRows.add(targetRow);
						break;
					}
				}
			}
			// Sorting ascending makes the topmost source row the first to be tried. An empty list
			// means no source lies in an earlier column.
			Collections.sort(targetRows);
			if (targetRows.isEmpty()) {
				return false;
			}
		} else {
			targetRows = new ArrayList<Integer>(2);
			targetRows.add(0);
			targetRows.add(layout.size() - 1);
		}

		final int chosenRow = chooseARow(layout, groupSize, groupOffset,
				targetRows);
		int row;
		// The layout is padded with null up to the block's end before writing, and rows below the
		// block stay as they are.
		final int minSize = chosenRow + groupSize;
		for (int i = layout.size(); i < minSize; i++) {
			layout.add(null);
		}
		row = chosenRow;
		for (final Gadget gadget : group) {
			layout.set(row++, gadget);
		}
		return true;
	}

	private int chooseARow(final List<Gadget> layout, final int groupSize,
			final int groupOffset, final List<Integer> targetRows) {
		// Returns the start row for the block, trying to land the anchor member on a source row.
		// It first tries each target row in ascending order, then every row between the first and
		// last target, then the first free block below the last target. Example: with targets [2,
		// 6], groupOffset 0, size 2, and rows 2, 3 and 6 taken in a layout of 7, both 2 and 6 fail
		// and 3 fails on row 3. Row 4 fits rows 4 and 5, so 4 is returned.
		int startRow = 0, targetRow, endRow = layout.size();
		boolean firstItem = true;
		for (final Iterator<Integer> iter = targetRows.iterator(); iter
				.hasNext();) {
			targetRow = iter.next();
			if (notOccupied(layout, groupSize, targetRow - groupOffset)) {
				return targetRow - groupOffset;
			}
			if (firstItem) {
				startRow = targetRow;
				firstItem = false;
			}
			if (!iter.hasNext()) {
				endRow = targetRow;
			}
		}
		int row;
		for (row = startRow; row < endRow; row++) {
			if (notOccupied(layout, groupSize, row - groupOffset)) {
				return row - groupOffset;
			}
		}
		// Rows past the end of layout count as free, so this loop always ends.
		for (row = endRow + 1; !notOccupied(layout, groupSize, row - groupOffset); row++)
			;
		return row - groupOffset;
	}

	private boolean notOccupied(final List<Gadget> layout,
			final int groupSize, final int startRow) {
		// Returns true when rows startRow to startRow+groupSize-1 hold no gadget. Rows at or past
		// the end of layout count as free, and a negative start is refused.
		boolean notOccupied = true;

		if (startRow < 0) {
			return false;
		}

		final int layoutSize = layout.size();
		int row;
		final int endRow = (startRow + groupSize) - 1;
		for (row = startRow; (row <= endRow) && (row < layoutSize); row++) {
			if (layout.get(row) != null) {
				notOccupied = false;
				break;
			}
		}
		return notOccupied;
	}

	private void routeConnections(final Table table,
			final List<List<Gadget>> focusedColumns) {
		// Adds lane rows, then inserts two route columns in front of each gadget column from the
		// second on and draws every incoming connection of that column's gadgets. A source is
		// looked for from the target's own column leftwards, and a source found nowhere gets a
		// dangling line.
		addConnectionRows(table);

		final int numGadgetCols = focusedColumns.size();
		for (int col = 1; col < numGadgetCols; col++) {
			// The two insertions at colIndexes[col] land side by side, because the first shifts
			// colIndexes[col] right by one. Example: gadget column 1 ends at table column 3, with
			// route columns 1 and 2.
			for (int i = 0; i < 2; i++) {
				insertRouteColumn(table, this.colIndexes[col]);
			}
			// colIndexes[col] - 2 is the first of the two new route columns. The separator runs
			// from row 0 to the last row under id SEPARATOR.
			if (this.separators.get(col)
					&& (table.getNumberOfRows() > SEPARATOR)) {
				table.verticalLine(this.colIndexes[col] - 2, SEPARATOR, table
						.getNumberOfRows()
						- 1, SEPARATOR, true); // separator line
			}
			final List<Gadget> gadgets = focusedColumns.get(col);
			Collection<Gadget> assoc;
			for (final Gadget target : gadgets) {
				assoc = this.incomingConnections.get(target);
				if (assoc == null) {
					continue;
				}
				int targetCol = this.colIndexes[col], targetRow = table.rowOf(targetCol, target);
				for (final Gadget source : assoc) {
					final int lineID = getLineID(source, target);
					boolean foundSource = false;
					// The default bus range is the route columns between the previous gadget
					// column and the target.
					int busColStart = this.colIndexes[col - 1] + 1, busColEnd = targetCol - 1;
					for (int srcColIndex = col; !foundSource
							&& (srcColIndex >= 0); srcColIndex--) {
						final int sourceCol = this.colIndexes[srcColIndex];
						final int sourceRow = table.rowOf(sourceCol, source);
						if (sourceRow >= 0) {
							// When the source is in the target's own column, the bus goes in the
							// route columns right of the target, up to the next gadget column or
							// the table's last column.
							if (sourceCol == targetCol) {
								busColStart = targetCol + 1;
								if ((col + 1) < this.colIndexes.length) {
									busColEnd = this.colIndexes[col + 1] - 1;
								} else {
									busColEnd = table.getNumberOfColumns() - 1;
								}
							}
							connectCells(table, sourceRow, sourceCol,
									targetRow, targetCol, lineID, busColStart,
									busColEnd);
							// connectCells may insert a route column left of the target, so
							// targetCol is re-read from colIndexes.
							targetCol = this.colIndexes[col]; // cols may have shifted during connect
							foundSource = true;
						}

					}
					if (!foundSource) { // A line that doesn't connect to anything
						addDanglingConnection(table, targetRow, targetCol,
								lineID, busColStart, busColEnd);
						targetCol = this.colIndexes[col]; // cols may have shifted during connect
					}
				}
			}
		}
	}

	/**
	 * Draws one connection under busID from the source's lanes to the target's lanes. Lanes are
	 * the rows a gadget spans below its own row, added by addConnectionRows, so the gadgets
	 * involved must span more than one row. Otherwise the table is printed and the assertion fails
	 * when assertions are enabled.
	 */
	private void connectCells(final Table table, final int sourceRow,
			final int sourceCol, final int targetRow, final int targetCol,
			final int busID, final int busColStart, final int busColEnd) {
		assert sourceCol <= targetCol;
		final int sourceRowHeight = table.get(sourceRow, sourceCol).getHeight();
		if (sourceRowHeight <= 1) {
			System.out.println(table);
		}
		assert (sourceRowHeight > 1);
		// Same row: a single horizontal line runs through a lane of the source, across the columns
		// strictly between the two gadgets.
		if (sourceRow == targetRow) { // route it through a sourceRow
			// row that is sourceRow+1 to sourceRow+sourceRowHeight
			final int startCol = sourceCol + 1;
			final int endCol = targetCol - 1;
			final int row = findOpenRow(table, sourceRow + 1, sourceRow
					+ sourceRowHeight - 1, startCol, endCol, busID);
			if (row != -1) {
				table.horizontalLine(row, startCol, endCol, busID, true);
			} else {
				assert false;
			}
		} else if (sourceCol == targetCol) { // route it through a bus
			final int targetRowHeight = table.get(targetRow, targetCol)
					.getHeight();
			if (targetRowHeight <= 1) {
				System.out.println(table);
			}
			assert (targetRowHeight > 1);
			int startRow, endRow, busCol = findBusCol(table, busColStart,
					busColEnd, busID);
			// No column in range carries this id yet, so a new route column is inserted at
			// busColStart and claimed for busID. Later connections with the same id find it and
			// share the bus.
			if (busCol == -1) {
				busCol = busColStart;
				insertRouteColumn(table, busCol);
				this.busIDs.set(busCol, busID);
			}
			// Lane rows are chosen so the horizontal line crosses no other id. findOpenRow falls
			// back to the last lane when every lane clashes.
			startRow = findOpenRow(table, sourceRow + 1, sourceRow
					+ sourceRowHeight - 1, sourceCol + 1, busCol, busID);
			endRow = findOpenRow(table, targetRow + 1, targetRow
					+ targetRowHeight - 1, sourceCol + 1, busCol, busID);
			table.horizontalLine(startRow, sourceCol + 1, busCol, busID, true);
			table.horizontalLine(endRow, sourceCol + 1, busCol, busID, true);
			if (startRow > endRow) {
				final int tmp = endRow;
				endRow = startRow;
				startRow = tmp;
			}
			// The vertical part stops one row above the lower lane row.
			table.verticalLine(busCol, startRow, endRow - 1, busID, true);
		} else {
			// Source left of target: a horizontal line runs from the source to the bus in a source
			// lane and from the bus to the target in a target lane, and the two are joined along
			// the bus.
			final int targetRowHeight = table.get(targetRow, targetCol)
					.getHeight();
			if (targetRowHeight <= 1) {
				System.out.println(table);
			}
			assert (targetRowHeight > 1);
			int startRow, endRow, endCol = targetCol - 1;
			int busCol = findBusCol(table, busColStart, busColEnd, busID);
			if (busCol == -1) {
				busCol = busColStart;
				insertRouteColumn(table, busCol);
				this.busIDs.set(busCol, busID);
				// Inserting at busColStart, which lies left of the target, moves the target one
				// column right, so the last column before it moves too.
				endCol++;
			}
			startRow = findOpenRow(table, sourceRow + 1, sourceRow
					+ sourceRowHeight - 1, sourceCol + 1, busCol, busID);
			endRow = findOpenRow(table, targetRow + 1, targetRow
					+ targetRowHeight - 1, busCol + 1, endCol, busID);
			table.horizontalLine(startRow, sourceCol + 1, busCol, busID, true);
			table.horizontalLine(endRow, busCol + 1, endCol, busID, true);
			if (startRow > endRow) {
				final int tmp = endRow;
				endRow = startRow;
				startRow = tmp;
			}
			table.verticalLine(busCol, startRow, endRow - 1, busID, true);
		}
	}

	private void addDanglingConnection(final Table table, final int targetRow,
			final int targetCol, final int busID, final int busColStart,
			final int busColEnd) {
		// Draws a connection whose source is not in the table. A horizontal line runs from a bus
		// to a target lane, and a vertical line runs from that lane down to the last table row,
		// whose bus cell gets the dashed style. Example: lane row 4 in a 10-row table gives a
		// vertical line over rows 4 to 9, with row 9 dashed.
		final int targetRowHeight = table.get(targetRow, targetCol).getHeight();
		if (targetRowHeight <= 1) {
			System.out.println(table);
		}
		assert (targetRowHeight > 1); // Assume targetRowHeight>1
		// get the bus column
		int endCol = targetCol - 1;
		int busCol = findBusCol(table, busColStart, busColEnd, busID);
		if (busCol == -1) {
			busCol = busColStart;
			insertRouteColumn(table, busCol);
			this.busIDs.set(busCol, busID);
			endCol++;
		}
		int startRow = table.getNumberOfRows();
		int endRow = findOpenRow(table, targetRow + 1, targetRow
				+ targetRowHeight - 1, busCol + 1, endCol, busID);
		table.horizontalLine(endRow, busCol + 1, endCol, busID, true);
		if (startRow > endRow) {
			final int tmp = endRow;
			endRow = startRow;
			startRow = tmp;
		}
		table.verticalLine(busCol, startRow, endRow - 1, busID, true);
		final Cell endCell = table.get(endRow - 1, busCol);
		endCell.setVerticalStyle(DASHED_STYLE);
	}

	private int findOpenRow(final Table table, final int startRow,
			final int endRow, final int startCol, final int endCol,
			final int busID) {
		// Returns the first row from startRow to endRow where a horizontal line over startCol to
		// endCol would meet no other id. If none fits, endRow is returned, and drawing there turns
		// the clashing cells into SEPARATOR.
		for (int row = startRow; row <= endRow; row++) {
			if (table.horizontalLine(row, startCol, endCol, busID, false)) {
				return row;
			}
		}
		return endRow;
	}

	private int findBusCol(final Table table, final int startCol,
			final int endCol, final int busID) {
		// Searches right to left within the range for a column already carrying busID, so
		// connections sharing an id merge onto one bus. An index outside busIDs counts as not
		// found.
		try {
			for (int col = endCol; col >= startCol; col--) {
				if (this.busIDs.get(col) == busID) {
					return col;
				}
			}
			return -1;
		} catch (final IndexOutOfBoundsException ex) {
			return -1;
		}
	}

	private void insertRouteColumn(final Table table, final int col) {
		// Inserts an empty route column at col with no bus and shifts every gadget column at or
		// right of col. Example: colIndexes [0, 3] become [0, 4] after inserting at 1.
		table.insertColumn(col);
		this.busIDs.add(col, -1);
		for (int i = 0; i < this.colIndexes.length; i++) {
			if (this.colIndexes[i] >= col) {
				this.colIndexes[i]++;
			}
		}
	}

	private void addConnectionRows(final Table table) {
		// Runs before any route column exists, so only gadget cells are examined. Each row gains
		// as many lane rows as its busiest gadget has distinct incoming or outgoing ids.
		int maxConnections;
		for (int row = 0; row < table.getNumberOfRows(); row++) {
			maxConnections = 0;
			for (int col = 0; col < table.getNumberOfColumns(); col++) {
				final Cell cell = table.get(row, col);
				final Gadget obj = (Gadget) cell.getContents();
				if (obj != null) {
					maxConnections = Math.max(maxConnections,
							getUniqueOutgoingConnections(obj));
					maxConnections = Math.max(maxConnections,
							getUniqueIncomingConnections(obj));
				}
			}
			if (maxConnections > SEPARATOR) {
				table.expandRow(row, maxConnections);
				// Skips the rows just inserted. Example: a row holding a gadget with 2 outgoing
				// ids and another with 1 incoming id gets 2 added rows, its gadgets span 3 rows,
				// and scanning resumes 3 rows further down.
				row += maxConnections;
			}
		}
	}

	@Override
	public NodeList getNodeList(final Document document) {
		// Lays out the gadgets and emits a table element with an optional caption row, then one tr
		// per grid row with a td per visible cell. Each call redoes the whole layout.
		final GNodeList nodeList = new GNodeList(document);
		final Table table = layoutGadgets();
		Element tableElement = document.createElement("table");
		tableElement.setAttribute("cellpadding", "0");
		tableElement.setAttribute("cellspacing", "0");
		tableElement.setAttribute("border", "0");
		tableElement.setAttribute("bordercolor", "yellow");
		nodeList.add(tableElement);
		final int numRows = table.getNumberOfRows();
		final int numCols = table.getNumberOfColumns();

		// The caption row is shown only when at least one heading is non-null.
		boolean showHeader = false;
		for(final String str : headings)
			if (null != str) {
				showHeader = true;
				break;
			}
		if (showHeader) {
			Element trElement = document.createElement("tr");
			trElement.setAttribute("class", "captionRow");
			tableElement.appendChild(trElement);
			int gadgetColumn = 0;
			Element thElement;
			// Gadget columns occur in increasing colIndexes order, so a single counter matches
			// each heading to its table column.
			for (int tableCol = 0; tableCol < numCols; tableCol++) {
				thElement = document.createElement("th");
				trElement.appendChild(thElement);
				// If not a gadget column, make column border 0 thick
				// and add a spacer so spacing looks good.
				if ((gadgetColumn < this.colIndexes.length)
						&& (this.colIndexes[gadgetColumn] == tableCol)) {
					final Text textElement = document
							.createTextNode(this.headings.get(gadgetColumn));
					thElement.appendChild(textElement);
					gadgetColumn++;
				} else {
					thElement.setAttribute("style", "border-right: 0px");
					thElement.appendChild(createSpacer(document));
				}
			}
		}
		for (int row = 0; row < numRows; row++) {
			final Element trElement = document.createElement("tr");
			tableElement.appendChild(trElement);
			for (int col = 0; col < numCols; col++) {
				final Cell cell = table.get(row, col);
				// A hidden cell is covered by the rowspan of a gadget above and must produce no
				// td.
				if (!cell.isVisible()) {
					continue;
				}

				final Element tdElement = document.createElement("td");
				final StringBuilder cellClass = new StringBuilder("");
				// The class is built as prefix, then style suffix, then style number, so a
				// horizontal line with id 14 gets style number 2. Shared cells carry SEPARATOR and
				// get number 0.
				if (cell.getHorizontal() >= SEPARATOR) {
					cellClass.append(HLINE_STYLE_PREFIX)
							.append(cell.getHorizontalStyle()).append(
									getLineStyle(cell.getHorizontal()));
				}
				if (cell.getVertical() >= SEPARATOR) {
					cellClass.append(" ").append(
							VLINE_STYLE_PREFIX).append(
							cell.getVerticalStyle()).append(
							getLineStyle(cell.getVertical()));
				}
				if (cellClass.length() > 0) {
					tdElement.setAttribute("class", cellClass.toString());
				}
				try {
					if (cell.getHeight() > 1) {
						tdElement.setAttribute("rowspan", Integer.toString(cell
								.getHeight()));
					}
					final Gadget gadget = (Gadget) cell.getContents();

					// Gadget cells are stretched to their spanned height and hold the gadget's own
					// node list. Empty cells get a spacer image instead.
					if (gadget != null) {
						tdElement.setAttribute("height", "100%");
						final Gadget.Alignment valign = this.alignments
								.get(gadget);
						if (valign != null) {
							tdElement.setAttribute("valign", valign.toString());
						}
						appendChildren(tdElement, gadget.getNodeList(document));
					} else {
						tdElement.appendChild(createSpacer(document));
					}
				} catch (final ClassCastException ex) {
					// Contents that are not a Gadget are shown by class name instead of stopping
					// the render.
					tdElement
							.appendChild(document
									.createTextNode("Not a Gadget: "
											+ cell.getContents().getClass()
													.getName()));
				}
				trElement.appendChild(tdElement);
			}
		}
		return nodeList;
	}

	/**
	 * Find the css style that matches the given line id.
	 */
	private int getLineStyle(final int id) {
		// Ids up to NUM_LINE_STYLES, including SEPARATOR, map to themselves, and larger ids wrap:
		// 13 gives 1, 14 gives 2 and 25 gives 1.
		int style = id;
		if (id > ConnectionTableG.NUM_LINE_STYLES) {
			// reuse the available line styles cyclically
			style = ((id - 1) % NUM_LINE_STYLES) + 1;
		}
		return style;
	}

	public String dump() {
		// Returns the text form of a fresh layout. Like getNodeList, it runs the full layout,
		// including generating line ids.
		return layoutGadgets().toString();
	}

	/**
	 * Used to push the line id to the next level of style.
	 */
	public static int getNextMatchingLineId(final int id) {
		// Adding NUM_LINE_STYLES keeps the same style: 5 becomes 17, which getLineStyle maps back
		// to 5, so a distinct id can share a look.
		return id + ConnectionTableG.NUM_LINE_STYLES;
	}

	private Element createSpacer(final Document document) {
		// Builds a spacer image 6 pixels wide, used in empty cells and in the captions of route
		// columns.
		final Element imgElement = document.createElement("img");
		imgElement.setAttribute("src", IconG.getImagePath(getContext(),
				"spacer.gif"));
		imgElement.setAttribute("width", "6");
		return imgElement;
	}
}
