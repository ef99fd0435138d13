package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.MenuBarG;
import com.hp.vse.ui.glib.MenuManager;
import com.hp.vse.ui.glib.RefreshPageG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.PrintPageNotifier;
import com.hp.vse.ui.notifiers.SetFieldValueNotifier;
import com.hp.vse.ui.notifiers.SubmitFormNotifier;
import com.hp.vse.vm.ui.VmViewController;

import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Diagram view for a blueprint.  Since a blueprint <i>is</i> a view,
 * we do not need to pass a blueprint view node like we do with the container
 * view.  The view itself is built when its node list is requested.
 */
public abstract class BPViewBaseG extends LayoutG {

  /**
   * All labels in this view and its subclasses come from this bundle; a missing key fails at
   * render time, not at construction.
   */
  private static final String BUNDLE =
      "com.hp.vse.vm.ui.gadgets.VmBPVResources";
  private static final String MENU_PROPS_FILE =
      "com/hp/vse/vm/ui/gadgets/vmmgr_menu.properties";

  /**
   * Passed to MenuManager.create together with the menu properties file when the menu bar is
   * built.
   */
  private static final String[] CONTAINER_TYPES = new String[]{
      VsContainer_t.HPVMGUEST.toString(),
      VsContainer_t.SRDMEMBER.toString(),
      "VSWITCH",
      VsContainer_t.GENERIC.toString()
  };
  private ResourceBundle bundle;
  private VmViewController controller;

  // Indicators to tell the glib layer that this request is a refresh
  public static final String REFRESH_INDICATOR = "vmmgrRefresh";
  public static final String REFRESH_CONTAINERS_INDICATOR =
      "vmmgrRefreshContainers";
  public static final String REFRESHING = "true";

  // The initial height and width of the scrollable region
  private static final int initialHeight = 360;
  private static final String initialWidth = "750px";

  private static final String VIEW_PRINTABLE = "1";    // printable
  private static final String VIEW_NORMAL = "0";    // normal

  /**
   * getKeyedString looks these keys up by array position, so order matters. Several positions
   * share a key, so removing or reordering a duplicate shifts the text shown for every later
   * index.
   */
  protected static final String[] adapterDescrKeys = new String[]{
      "Adapter.unknown.descr",
      "Adapter.unsupported.descr",
      "Adapter.scsi.descr",
      "Adapter.ascsi.descr",
      "Adapter.escsi.descr",
      "Adapter.unsupported.descr",
      "Adapter.unsupported.descr",
      "Adapter.unsupported.descr",
      "Adapter.unsupported.descr",
      "Adapter.lan.descr",
      "Adapter.alan.descr",
      "Adapter.elan.descr",
      "Adapter.com1.descr",
      "Adapter.uart.descr",
      "Adapter.aviolan.descr",
      "Adapter.aviostore.descr"
  };

  protected static final String[] virtDeviceDescrKeys = new String[]{
      "Device.unknown.descr",
      "Device.unsupported.descr",
      "Device.disk.descr",
      "Device.disk.descr",
      "Device.tape.descr",
      "Device.dvd.descr",
      "Device.network.descr",
      "Device.serial.descr",
      "Device.burner.descr",
      "Device.changer.descr"
  };

  /**
   * Looked up by position through getKeyedString, like the other key tables.
   */
  protected static final String[] physDeviceDescrKeys = new String[]{
      "Device.unknown.descr",
      "Device.unsupported.descr",
      "Device.disk.descr",
      "Device.dvd.descr",
      "Device.tape.descr",
      "Device.unsupported.descr",
      "Device.lv.descr",
      "Device.unsupported.descr",
      "Device.file.descr",
      "Device.vswitch.descr",
      "Device.unsupported.descr",
      "Device.tty.descr",
      "Device.unsupported.descr",
      "Device.null.descr",
      "Device.attached.descr",
      "Device.unsupported.descr",
  };

  /**
   * Must stay the same length and order as physDeviceDescrKeys. The two tables differ only where
   * the null device uses its short key.
   */
  protected static final String[] physDeviceShortDescrKeys = new String[]{
      "Device.unknown.descr",
      "Device.unsupported.descr",
      "Device.disk.descr",
      "Device.dvd.descr",
      "Device.tape.descr",
      "Device.unsupported.descr",
      "Device.lv.descr",
      "Device.unsupported.descr",
      "Device.file.descr",
      "Device.vswitch.descr",
      "Device.unsupported.descr",
      "Device.tty.descr",
      "Device.unsupported.descr",
      "Device.null.short.descr",
      "Device.attached.descr",
      "Device.unsupported.descr",
  };


  private final boolean firstTime;      // first time view is loaded
  private boolean isPrintable;          // printable view flag

  /**
   * Constructs a view for a blueprint.  Adds the appropriate items that are
   * common for both normal view and printing.
   */
  public BPViewBaseG(
      String name,                  // glib name
      VmViewController controller,
      boolean firstTime) {      // first time view is constructed
    // Single-column layout; buildView puts each part of the page in its own row.
    super(controller.getContext(), name, 1);
    Context context = controller.getContext();
    bundle = context.getBundle(BUNDLE);
    this.controller = controller;
    this.firstTime = firstTime;
  }
  // BPViewBaseG



  /**
   * Builds the view.  This is where the actual formatting is done.
   */
  private void buildView() {

    Context context = getContext();
    int row = 0;

    // Menu bar
    Gadget menuBar = createMenuBar();
    // The menu bar is optional; without it, the controls move up to row 0.
    if (menuBar != null) {
      setCell(row++, 0, menuBar);
    }

    // Add the refresh
    Gadget refreshControl = createRefreshControl();

    // Add the view control
    Gadget otherControls = createControls();


    // Perform the layout for the refresh and control buttons.
    LayoutG controls = new LayoutG(context, getName() + "_controls", 2);
    // createControls, called above, sets isPrintable from the posted field, so it must run before
    // the isPrintable test below.
    controls.setCell(0, 0, otherControls);
    // Giving the view controls the full width pushes the refresh control to the right-hand edge.
    controls.addCellAttr(0, 0, "width", "100%");
    controls.setCell(0, 1, refreshControl);
    setCell(row++, 0, controls);
    /*
         * Formatting for the picture.
         */
    LayoutG viewContents =
        new LayoutG(context, getName() + "_contents", 1, false);
    viewContents.addTableAttr("style", "margin: 0px 15px 0px 15px");
    viewContents.addTableAttr("cellspacing", "0");
    viewContents.addTableAttr("cellpadding", "0");
    // Add the part of the view which shows the containers, adapters,
    // vdevices, etc.
    if (isPrintable) {
      // The printable view shows the contents unclipped; the normal view wraps them in a scroll
      // region 360 high and 750px wide.
      viewContents.setCell(0, 0, createContents());
    } else {
      ScrollableRegionG scrollable =
          new ScrollableRegionG(getContext(), "MainPage_scrollRegion",
              createContents(), initialHeight, initialWidth);
      viewContents.setCell(0, 0, scrollable);
    }
    setCell(row++, 0, viewContents);

  }
  // buildView



  public VmViewController getController() {
    return controller;
  }



  /**
   * Allocates the refresh link. The page will be refreshed when the last update
   * time differs from the time given to the link. The Link is associated
   * with the hidden input REFRESH_INDICATOR  The glib layer uses the Name
   * of this input to distinguish between actual user inputs and the invocation
   * of the notifier for the Link which indicates that the HiddenInputG
   * REFRESH_INDICATOR gadget has been update with a value.
   *
   * @return the refresh control.
   */
  protected Gadget createRefreshControl() {
    // This is a hidden field which is updated by the RefreshPageG
    // notifier.  It tells whether this is a user input or a refresh action.
    HiddenInputG vmmgrRefresh =
        new HiddenInputG(getContext(), REFRESH_INDICATOR, "false");
    // Reset on every render so the field reads "true" only when the refresh link's notifier set it
    // for this submit.
    vmmgrRefresh.setValue("false");

    RefreshPageG refresh =
        new RefreshPageG(getContext(), "refreshControl");
    // The refresh gadget compares this time with the last update time to decide whether the page
    // needs reloading.
    refresh.setLastRefresh(getController().getLastUpdateTime());
    // Set the notifier of the link to set REFRESH_INDICATOR = true
    // and then submit the form.
    CompoundNotifier refreshNotifier = new CompoundNotifier(
        new SetFieldValueNotifier(vmmgrRefresh, REFRESHING));
    // Order matters: the field must be set before the form is submitted, or the request would not
    // carry the refresh indicator.
    refreshNotifier.addNotifier(new SubmitFormNotifier());
    refresh.setNotifier(refreshNotifier);

    // Wrap the hidden field, an optional keep-alive and the refresh link.
    StringG control = new StringG(getContext(), "refreshControlWrapper",
        vmmgrRefresh);
    // The keep-alive is added only when the context holds errors.
    if (!getContext().getErrors().isEmpty()) {
      control.append(new VmKeepAliveG(getContext(), getName()
          + "_keepalive"));
    }
    control.append(refresh);

    return control;
  }
  // createRefreshControl



  /**
   * Sets up the view control and the printable version.
   *
   * @return  a list of controls
   */
  protected Gadget createControls() {
    Context context = getContext();
    LayoutG otherControls =
        new LayoutG(context, getName() + "_otherControls", 6, false);
    otherControls.addTableAttr("cellspacing", "0");
    otherControls.addTableAttr("cellpadding", "0");
    otherControls.addTableAttr("border", "0");

    int col = 0;

    // Keep track in the hidden input FIELD VIEW_PRINTABLE whether the
    // current view is in normal or printable format.
    HiddenInputG printable = new HiddenInputG(context,
        getName() + "_printable", "0");
    otherControls.setCell(0, col, printable);
    col++;

    // If the value matches the printable, this is a printable view.
    // note: getValue returns the current value if it was set or the
    // init value, if it was not set.
    isPrintable = (printable.getValue().equals(VIEW_PRINTABLE));
    // On the first load, the normal view is forced whatever state the field carries.
    if (firstTime) {
      isPrintable = false;
      printable.setValue(VIEW_NORMAL);
    }

    StringG blankG =
        new StringG(context, getName() + "_blank", "\u00a0");
    String separatorWidth = "10px";

    // Put a blank space in the table.
    otherControls.setCell(0, col, blankG);
    otherControls.addCellAttr(0, col, "width", separatorWidth);
    col++;

    // Label the toggle link for switching to the normal or the
    // printable view.
    String labelKey = (isPrintable) ? "View.normal.str" : "View.printer.str";
    String hoverKey = (isPrintable) ?
        "View.normal.hover" : "View.printer.hover";

    // Set up the printable version.
    CompoundNotifier togglePrintableNotifier =
        new CompoundNotifier(new SetFieldValueNotifier(printable,
            (isPrintable) ? VIEW_NORMAL : VIEW_PRINTABLE));
    togglePrintableNotifier.addNotifier(new SubmitFormNotifier());

    // Create the view and link for the printable operation.
    ActionView toggleView =
        new ActionView(getResourceString(labelKey), getResourceString(hoverKey),
            togglePrintableNotifier, null);

    LinkG toggleLink =
        new LinkG(context, getName() + "_toggleView", toggleView);
    otherControls.setCell(0, col, toggleLink);
    col++;

    // Set up the print page operation
    if (isPrintable) {

      // Setup the print dialog if we're in printable mode.
      ActionView printView =
          new ActionView(getResourceString("Print.str"),
              getResourceString("Print.hover"), new PrintPageNotifier(), null);

      LinkG printLink = new LinkG(context, getName() + "_print", printView);

      // The same blank gadget fills every separator cell.
      otherControls.setCell(0, col, blankG);
      otherControls.addCellAttr(0, col, "width", separatorWidth);
      col++;

      otherControls.setCell(0, col, printLink);
      col++;
    }

    otherControls.setCell(0, col, blankG);
    otherControls.addCellAttr(0, col, "width", separatorWidth);
    col++;

    return otherControls;
  }
  // createControls


  protected Gadget createMenuBar() {
    MenuBarG menuBar =
        MenuManager.create(getContext(), MENU_PROPS_FILE, CONTAINER_TYPES);
    return menuBar;
  }


  /**
   * Sets up the area of the view, other than the controls.
   *
   * @return the contents gadget
   */
  protected abstract Gadget createContents();

  /**
   * Looks up the resource string.
   *
   * @param key the key to use
   * @return the resource string corresponding to the given key
   */
  protected String getResourceString(String key) {
    // ResourceBundle.getString throws MissingResourceException for an unknown key.
    return bundle.getString(key);
  }    // getResourceString



  /**
   * Builds the view before returning its nodes.
   */
  @Override
  public NodeList getNodeList(Document document) {
    // The view is built when its nodes are requested, so the flags read in createControls reflect
    // the current request.
    buildView();
    return super.getNodeList(document);
  }    // getNodeList



  protected String getKeyedString(String[] keys, int index) {
    // An out-of-range index falls back to entry 0, the unknown key in the tables above. For
    // example, index 16 on the 16-entry adapter table gives "Adapter.unknown.descr".
    if (index < 0 || index >= keys.length) {
      index = 0;
    }
    return getResourceString(keys[index]);
  }     // getKeyedString


}


// BPViewBaseG
