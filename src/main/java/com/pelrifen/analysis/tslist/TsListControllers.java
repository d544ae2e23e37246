package com.pelrifen.analysis.tslist;

public interface TsListControllers
{
    /**
     * Names the kind of entity the list shows; TsListPanel answers "TimeSeriesList".
     */
    public String getEntityType();

    /** Called when the Open button is pressed. */
    public void openPressed();

    /** Called when the New button is pressed. */
    public void newPressed();

    /** Called when the Delete button is pressed. */
    public void deletePressed();

    /**
     * Refreshes the displayed list.
     */
    public void refresh();
}
