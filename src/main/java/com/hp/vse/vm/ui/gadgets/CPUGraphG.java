package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.GadgetWriter;
import com.hp.vse.ui.glib.IconG;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Draws a row of CPU images with a text label beneath. The physical form splits CPUs into fixed,
 * shared and available; the virtual form draws totalCPUs images whose width is scaled by the
 * share.
 */
public class CPUGraphG extends Gadget {
    // Number of pixels used for each CPU.
    private static final int BASE_CPU_WIDTH = 11;
    private static final int BASE_CPU_HEIGHT = 10;
    // Number of pixels used for horizontal component of border.
    private static final int GAP = 1;
    
    private int fixedCPUs = 0;
    private int sharedCPUs = 0;
    private int totalCPUs;
    /**
     * Left at 100 in the physical form, so each physical CPU is drawn 11 pixels wide.
     */
    private int shareInPercent = 100;
    private float virtualSpeedInGHz;
    private String cpuSpeedStr;

    private boolean isPhysical = true;	// distinguis between phys and virt CPU

    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    private ResourceBundle bundle;

    /*
     * Constructs a new CPU graph gadget.
     *
     * @param context       Gadget context
     * @param name          Gadget name
     * @param fixedCPUs     Number of CPUs available exclusively for 
     * 			this VIOS guest (empty CPUs)
     * @param sharedCPUs    Number of CPUs that are shared equally 
     * 			between this VIOS guest and other VIOS guests
     * 			(CPUs for shared equally)
     * @param totalCPUs     Total number of physical CPUs avilable to 
     * 			all hosted VIOS guests (number of CPUs)
     */
    public CPUGraphG(Context context, String name,
                     int fixedCPUs, int sharedCPUs, int totalCPUs) {
        super(context, name);
        bundle = context.getBundle(BUNDLE);

        this.fixedCPUs = fixedCPUs;
        this.sharedCPUs = sharedCPUs;
        this.totalCPUs = totalCPUs;
    }	// CPUGraphG


    /*
     * Constructs a new CPU graph gadget.		<virtual version>
     *
     * @param context        Gadget context
     * @param name           Gadget name
     * @param numCPUs        Number of virtual CPUs to graph
     * @param shareInPercent Share of a CPU, in percent, used to scale
     * 			the width of each drawn CPU
     * @param cpuSpeedStr    Formatted CPU speed shown in the label
     */
    public CPUGraphG(Context context, String name,
                     int numCPUs, int shareInPercent, 
					 String cpuSpeedStr) {

                         super(context, name);
                         bundle = context.getBundle(BUNDLE);

                         isPhysical = false;
						 totalCPUs = numCPUs;
						 this.shareInPercent = shareInPercent;
						 this.cpuSpeedStr = cpuSpeedStr;	// needs to be formatted before passed in 
        }	// CPUGraphG


    /**
     * Emits this gadget to the given writer.
     */
    public void emit(GadgetWriter out) throws IOException {
		
		// CPUs that are neither fixed nor shared
        int availableCPUs = totalCPUs - (fixedCPUs + sharedCPUs);
        // Clamped when fixed plus shared exceed the total. For example, 4 total, 3 fixed and 2
        // shared give 0 available rather than -1.
        if (availableCPUs < 0) {
            availableCPUs = 0;
        }
        
        
        // Determine how wide to show each CPU based on the share
		// in percent.
        int cpuWidth = BASE_CPU_WIDTH * shareInPercent / 100;
        if (cpuWidth < GAP) {
        	cpuWidth = GAP;
        }

        int cpuHeight = BASE_CPU_HEIGHT;
		
		// Find the images that, when displayed in a row, will 
		// graph the number of fixed, shared, and available CPUs.
        Context context = getContext();
        String lightBlueImg = IconG.getImagePath(context, "blue.jpg");
        String darkGrayBlue = IconG.getImagePath(context, "bluegrey.jpg");
        String lightGrey = IconG.getImagePath(context, "grey.jpg");
        String whiteImg = IconG.getImagePath(context, "white.jpg");

        // Display the text containing the information about CPUs and the 
		// images visually representing what is being said in the text.
		
        // Start the graph table.
        out.println("<table class=\"cpuGraph\">");
		
        /*
			 * Graph the number of fixed, shared, and available CPUs.
			 */
		// Draw the fixed, equal and available CPU properly...
        out.println("<tr>");
        out.println("<td>");

        // Build image and and blank space HTML strings.
        String lightBlueImgStr =
        	"<img src=\"" + lightBlueImg + 
        	"\" width=\"" + cpuWidth + 
        	"\" height=\"" + cpuHeight  + "\" />";
        String darkBlueImgStr =
        	"<img src=\"" + darkGrayBlue + 
        	"\" width=\"" + cpuWidth + 
        	"\" height=\"" + cpuHeight  + "\" />";
        String lightGreyImgStr =
        	"<img src=\"" + lightGrey + 
        	"\" width=\"" + cpuWidth + 
        	"\" height=\"" + cpuHeight  + "\" />";
        String whiteImgStr =		// draw white area given the gap 
        	"<img src=\"" + whiteImg + 
        	"\" width=\"" + GAP + 
        	"\" height=\"" + cpuHeight  + "\" />";

			
        // Print one image per CPU.
        if (isPhysical) {
        	// A zero or negative count draws no images for that group.
        	for (int i = 0; i < fixedCPUs; i++) {
        		out.println(lightBlueImgStr);
            }
            for (int i = 0; i < sharedCPUs; i++) {
            	out.println(darkBlueImgStr);
            }
    	    for (int i = 0; i < availableCPUs; i++) {
    	    	out.println(lightGreyImgStr);
            }
  	    } else {
			for (int i = 0; i < totalCPUs; i++) {
				out.println(lightBlueImgStr);
			}
        }	// draw for cpu

        // End the graph row.
        out.println("</td></tr>");

        out.println("<tr>");
        out.println("<td>");
        
        // Display the text representing what CPU configuration is represented
        // by the images.
        String label;
        if (isPhysical) {	// display text for physical CPU
            Object[] fixedArgs =
                new Object[] {Integer.toString(fixedCPUs)};
            String fixedLabel =
                MessageFormat.format(
                	bundle.getString("CPUGraph.label.Fixed.format"),
                	fixedArgs);
        
            Object[] sharedArgs =
                new Object[] {Integer.toString(sharedCPUs)};
 	        String sharedLabel =
			    MessageFormat.format(
			    	bundle.getString("CPUGraph.label.EqualShare.format"),
			    	sharedArgs);

            Object[] availArgs =
                new Object[] {Integer.toString(availableCPUs)};
 	        String availLabel =
 			    MessageFormat.format(
 			    	bundle.getString("CPUGraph.label.Available.format"),
 			    	availArgs);

            // The image strings are passed as format arguments so the label can show a swatch of
            // each colour next to its count.
            Object[] labelArgs = new Object[] {
                    fixedLabel, lightBlueImgStr,
                    sharedLabel, darkBlueImgStr,
                    availLabel, lightGreyImgStr};
            label =
                MessageFormat.format(
                	bundle.getString("CPUGraph.label.format"),
					labelArgs);
        } else {	// display text for virtual cpu

			// cpuSpeedStr is inserted as given; it is not formatted here.
			Object[] labelArgs =
	     	new Object[] { Integer.toString(totalCPUs), cpuSpeedStr };
				label =
					MessageFormat.format(
					bundle.getString("CpuEntitleUnits.format"), 
					labelArgs);
        }  // writing cpu text
        out.println(label);

        out.print("</td></tr></table>");
        // Print end anchor for debugging.
        out.print("<!-- End: ");
        out.print(getName());
        out.print(" -->");
    }    // emit

}
