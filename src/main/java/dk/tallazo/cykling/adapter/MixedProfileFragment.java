/*
 * Shows either a team profile or a rider profile inside a container layout. It picks which one
 * from the ids in the fragment arguments and adds the chosen fragment as a child.
 */
package dk.tallazo.cykling.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.fragments.profile.TeamProfileFragment;
import dk.tallazo.cykling.mdflow.BundleBuilder;

public class MixedProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container, container, false);

        Bundle bundle = getArguments();
        // Without arguments, the container is returned empty.
        if (bundle != null) {
            int riderId = BundleBuilder.getRacerId(bundle);
            int teamId = BundleBuilder.getTeamId(bundle);
            Fragment fragment;
            // A rider id of 0 selects the team profile. Any other rider id opens the rider
            // profile, which also receives the team id.
            if (riderId == 0) {
                fragment = TeamProfileFragment.createInstance(teamId);
            } else {
                fragment = RiderProfileFragment.createInstance(riderId, teamId);
            }

            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

        return view;
    }
}
