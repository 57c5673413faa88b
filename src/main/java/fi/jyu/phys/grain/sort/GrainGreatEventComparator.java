/*
 * Orders GrainGreatEvent objects by ascending stamp; both arguments are cast, so any other type
 * throws ClassCastException.
 */
package fi.jyu.phys.grain.sort;

import java.util.Comparator;

/** Comparator to manage Event
 */

public class GrainGreatEventComparator implements Comparator
{
    public int compare(Object o1,Object o2)
    {
        GrainGreatEvent   do1   =   (GrainGreatEvent)o1;
        GrainGreatEvent   do2   =   (GrainGreatEvent)o2;

        if(do1.stamp > do2.stamp)       return 1;
        else if(do1.stamp < do2.stamp)  return -1;
        else                            return 0;
    }

    /**
     * Reports inequality with every object, itself included.
     */
    public boolean equals(Object obj)
    {
        return false;
    }
}
