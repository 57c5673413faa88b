/*
 * Consumer loop that takes events, or arrays of events, from eventstore, builds each one and hands
 * it to process through the shared event field. The loop ends on a GrainEndOfStream marker, a set
 * interrupt flag, or an exception for which report returns true, and then calls finalise and
 * commit.
 */
package fi.jyu.phys.grain.sort;

/** Basic sorting algorithm
 */

public abstract class GrainGreatSorter  extends GrainBaseSorter
{
    public          GrainGreatEvent event;

    public  GrainGreatSorter()
    {
        super();
    }

    public  void    run()
    {
        while(true)
        {
            try
            {
                if(Thread.interrupted())                break;

                Object             o    =  eventstore.take();
                if(o instanceof GrainEndOfStream)       break;

                if(o instanceof GrainGreatEvent)
                {
                    // Take event
                    event     =   (GrainGreatEvent)o;
                    event.build();
                    process();
                }
                else
                {
                    Object[]    ea     =   (Object[])o;
                    for(int j = 0;j<ea.length;j++)
                    {
                        event = (GrainGreatEvent)ea[j];
                        event.build();
                        process();
                    }
                }
            }
            catch(InterruptedException e)
            {
                // Returning here skips finalise and commit, unlike the other exits.
                return;
            }
            catch(Exception e)
            {
                if(report(e))break;
            }
        }

        finalise();
        commit();
    }
}
