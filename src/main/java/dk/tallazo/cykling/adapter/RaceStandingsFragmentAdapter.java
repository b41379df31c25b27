/*
 * Builds one standings tab per jersey, for a single competition and phase, in the order the jersey
 * list gives them. The constructor turns each jersey into a descriptor holding an event id and a
 * tab drawable. getItem builds a standings page for that event, and the icon lookup reads the
 * drawable from the same descriptor.
 */
package dk.tallazo.cykling.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import dk.tallazo.cykling.fragments.RaceStandingsPageFragment;
import dk.tallazo.cykling.loaders.RaceJerseysLoader;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.util.JerseyType;

import java.util.ArrayList;
import java.util.List;

public class RaceStandingsFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private int competitionId = 0;
    private int phaseId = 0;
    private final List<TabDescriptor> mTabDescriptors = new ArrayList<>();
    private final MDFlowCallbacks mCallbacks;

    public RaceStandingsFragmentAdapter(List<RaceJerseysLoader.JerseyImage> list, FragmentManager fm, int competitionId, int phaseID, MDFlowCallbacks callbacks) {
        super(fm);
        this.competitionId = competitionId;
        this.phaseId = phaseID;
        this.mCallbacks = callbacks;

        for (RaceJerseysLoader.JerseyImage jerseyImage : list) {
            // Jersey types the helper does not map end up with event id 0.
            mTabDescriptors.add(new TabDescriptor(Helper.getEventIdByJerseyType(jerseyImage.getType()), jerseyImage.getDrawable()));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the descriptor list, so it must be below the number of jerseys
        // passed in.
        TabDescriptor tabDescriptor = mTabDescriptors.get(position);
        // The LEAD jersey's event id (9999999) gets 1 as the fourth argument, and every other tab
        // gets 0. The listener is attached to the new page before it is returned.
        return RaceStandingsPageFragment
                .newInstance(competitionId, phaseId, tabDescriptor.eventId, tabDescriptor.eventId == 9999999 ? 1 : 0, false)
                .setOnClickListener(mCallbacks);
    }

    @Override
    public int getCount() {
        return mTabDescriptors.size();
    }

    @Override
    public Drawable getDrawable(int index) {
        return mTabDescriptors.get(index).resource;
    }

    @Override
    public int getIconResId(int index) {
        // No resource icons are used; tab images come only through getDrawable.
        return 0;
    }

    private static class TabDescriptor {

        public final int eventId;
        public final Drawable resource;

        private TabDescriptor(int eventId, Drawable resource) {
            this.eventId = eventId;
            this.resource = resource;
        }
    }

    private static class Helper {
        // maps a jersey to the event id of its standings
        private static int getEventIdByJerseyType(JerseyType type) {
            int eventId = 0;
            // LEAD, SPRINT, MOUNTAIN, YOUNG and TEAM each map to an event id. Any other type keeps
            // 0, and a null type makes the switch throw NullPointerException.
            switch(type) {
                case LEAD: {
                    eventId = 9999999;
                    break;
                }
                case SPRINT: {
                    eventId = 9999995;
                    break;
                }
                case MOUNTAIN:{
                    eventId = 9999996;
                    break;
                }
                case YOUNG: {
                    eventId = 9999994;
                    break;
                }
                case TEAM: {
                    eventId = 9999992;
                    break;
                }
            }
            return eventId;
        }
    }

}
