package com.torsara.player.util.shell.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a left-aligned text table. Each column is as wide as its longest cell across rows, header
 * and footer, plus minPadding.
 */
public class ColumnResponse {

    private final List<List<String>> table;
    private List<String> header;
    private List<String> footer;

    private List<String> rows;
    private List<Integer> paddings;

    private int minPadding = 2;
    private boolean hasHeader;
    private boolean hasFooter;

    public ColumnResponse(final int minPadding){
        this();
        this.minPadding = minPadding;
    }

    public ColumnResponse(){
        this.table = new ArrayList<List<String>>(5);
    }

    /**
     * Creates the column formatted response by adding separators and headers
     * @return The response in the form of a list of strings
     */
    public List<String> getResponse(){
        // Paddings must be computed before any row is rendered, because rowToString reads them.
        // The header is inserted only after the body rows exist, so it lands at index 0.
        computePaddings();

        padRows();

        if(this.hasHeader)
            headerToRows();

        if(this.hasFooter)
            footerToRows();

        // Each call rebuilds rows from table, so repeated calls do not duplicate the header or
        // footer.
        return this.rows;
    }

    /**
     * Iterates through the entire response to find the largest padding requirements per column
     * Padding requirements include - header, footer, and rows
     */
    private void computePaddings(){
        int maxColumns = 0;

        // With a header, its cell count fixes the column count, so rows and footer must have no
        // more cells than the header. Without one, the widest row sets it.
        if(this.hasHeader)
            maxColumns = this.header.size();
        else
        for(final List<String> row : this.table)
            if(row.size() > maxColumns)
                maxColumns = row.size();

        this.paddings = new ArrayList<Integer>(maxColumns);
        for(int i=0;i<maxColumns;i++)
            this.paddings.add(0);

        for(final List<String> row : this.table)
            for(int i=0;i<row.size();i++)
                if(row.get(i).length() > this.paddings.get(i))
                    this.paddings.set(i, row.get(i).length());

        if(this.hasHeader)
            for(int i=0;i<this.header.size();i++)
                if(this.header.get(i).length() > this.paddings.get(i))
                    this.paddings.set(i, this.header.get(i).length());

        if(this.hasFooter)
            for(int i=0;i<this.footer.size();i++)
                if(this.footer.get(i).length() > this.paddings.get(i))
                    this.paddings.set(i, this.footer.get(i).length());
    }

    /**
     * Returns a String in the form of columns with pre defined padding sizes and pre-defined min padding
     * @param cells Strings from List of Strings to match up with the required padding size
     * @return String in the form of format "String cell1 [padding] String cell2 [padding]"
     */
    private String rowToString(final List<String> cells){
        String rowString = "";
        for(int i=0;i<cells.size();i++){
            // Example: longest cell 5 and minPadding 2 give "%-7s", right-filling "abc" with 4
            // spaces. The last column gets trailing spaces too.
            final int padding = this.paddings.get(i) + this.minPadding;
            rowString += String.format("%-" + padding + 's', cells.get(i));
        }

        return rowString;
    }

    /**
     * Pads all the rows in accordance with all of the required paddings (per column)
     * Stores the padded rows in this.rows
     */
    private void padRows(){
        this.rows = new ArrayList<String>(this.table.size());
        for(final List<String> row : this.table)
            this.rows.add(rowToString(row));
    }

    /**
     * Puts the header to the top of the column response along with a separator
     */
    private void headerToRows(){
        // The separator below matches the full header string length, including its trailing
        // padding.
        final String headerString = rowToString(this.header);
        // Top of rows will always be the header
        this.rows.add(0, headerString);

        // Place after header
        this.rows.add(1, rowSeparator(headerString.length()));
    }

    /**
     * Places the footer to the bottom of the column response along with a separator
     */
    private void footerToRows(){
        final String footerString = rowToString(this.footer);
        // The separator goes below the last body row and above the footer.
        this.rows.add(this.rows.size(), rowSeparator(footerString.length()));

        this.rows.add(this.rows.size(), footerString);
    }

    private String rowSeparator(final int length){
        String separator = "";
        for(int i=0;i<length;i++)
            separator += "-";

        return separator;
    }

    private void addRow(final List<String> row){
        this.table.add(row);
    }

    /**
     * Each argument becomes one cell via toString, so a null argument throws.
     */
    public void addRow(final Comparable<?>... strings){
        final List<String> cells = new ArrayList<String>(strings.length);
        for(final Comparable<?> string : strings)
            cells.add(string.toString());

        addRow(cells);
    }

    /**
     * Replaces any earlier header rather than adding to it.
     */
    public void setHeader(final Comparable<?>... strings){
        this.header = new ArrayList<String>(strings.length);
        for(final Comparable<?> string : strings)
            this.header.add(string.toString());

        this.hasHeader = true;
    }

    public void setFooter(final Comparable<?>... strings){
        this.footer = new ArrayList<String>(strings.length);
        for(final Comparable<?> string : strings)
            this.footer.add(string.toString());

        this.hasFooter = true;
    }

}
