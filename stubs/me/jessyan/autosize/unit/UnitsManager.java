package me.jessyan.autosize.unit;

/**
 * Stands in for AndroidAutoSize's UnitsManager (me.jessyan.autosize:autosize): which units follow
 * the design width. Only the subunit is adapted here; dp keeps the system density.
 */
public class UnitsManager {
    private Subunits mSupportSubunits = Subunits.NONE;

    /** dp is never adapted here, whatever the app asks. */
    public UnitsManager setSupportDP(boolean supportDP) {
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits subunits) {
        mSupportSubunits = subunits;
        return this;
    }

    public Subunits getSupportSubunits() {
        return mSupportSubunits;
    }
}
