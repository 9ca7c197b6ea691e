package com.wm.util.data;

/**
 * MemData subclass used by DataShell; it overrides newInstance so that MemData
 * creates new MData instances when it needs child data.
 */
class MData extends MemData {

    /**
     * This method returns a new instance of a subclass of MemData. So
     * that we can instantiate MData in class MemData, we have to have all subclasses
     * implement this simple method so we can create new dynamic subclasses.
     * @return A new MData object.
     */
    public MemData newInstance() {
        // Children created by MemData through this method are MData too, so the whole tree is of
        // this class.
        return new MData();
    }

} // MData
