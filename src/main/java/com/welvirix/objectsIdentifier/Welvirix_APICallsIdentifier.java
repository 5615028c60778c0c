package com.welvirix.objectsIdentifier;

// identifiers of the API calls, as the recovery system saves them
public class Welvirix_APICallsIdentifier {

	public static enum APICalls {
		GPCPOSTSCORE("postScore");

		private final String idDescription;

		APICalls(String idDescription) {
			this.idDescription = idDescription;
		}

		public String getIdDescription() {
			return idDescription;
		}
	}
}
