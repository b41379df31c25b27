/*
 * Deserializes a list of a rider's races: an outer status and validity flag, plus a private
 * Response whose sportData list holds RaceData entries with competition, phase, result, rank and
 * date strings. getData hands out that list directly.
 */
package dk.tallazo.cykling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RiderRacesResponse {
	private long statusCode;
	private Response response;
	private boolean valid;
	
	public List<RaceData> getData()
	{
		// Requires response to have been set by deserialization first. The list returned is the
		// live one, not a copy.
		return response.sportData;
	}

	private class Response {
		private List<RaceData> sportData = new ArrayList<RiderRacesResponse.RaceData>();
		
	}
	
	
	public class RaceData {
		/**
		 * Fields without an annotation are matched to JSON keys by their own names.
		 */
		private long differencetoutc;
		private String dstenddate;
		private String dststartdate;
		@SerializedName("c_Competition")
		private String cCompetition;
		@SerializedName("c_phase")
		private String cPhase;
		@SerializedName("c_Result")
		private String cResult;
		@SerializedName("d_PhaseEndDateTimeLocal")
		private String dPhaseEndDateTimeLocal;
		@SerializedName("n_ranksort")
		private long nRanksort;

		public String getdPhaseEndDateTimeLocal() {
			return dPhaseEndDateTimeLocal;
		}

		public long getnRanksort() {
			return nRanksort;
		}

		public String getcCompetition() {
			return cCompetition;
		}
		
		public String getcPhase()
		{
			return cPhase;
		}
		
	}
	

}
