// Stand-in for the Model Manager component's workflow provider, which can't be had here: it answers
// for MM_PROJECT from a small catalogue in the host's settings (mm.catalogue in host.properties),
// entries "projectId|projectName|versionId|versionName" separated by ";".
package com.ralnoro.modelmanager.workflow;

import com.ralnoro.dcm.workflow.dto.ObjectInformationDTO;

import java.util.ArrayList;
import java.util.List;

public class MMCommonWorkflowFacade implements MMCommonWorkflowFacadeInterface {
	private static final String MM_PROJECT = "MM_PROJECT";
	private final List<String[]> catalogue = new ArrayList<String[]>();

	public void setCatalogue(String entries) {
		catalogue.clear();
		for (String entry : entries.split(";")) {
			if (!entry.trim().isEmpty()) {
				catalogue.add(entry.trim().split("\\|"));
			}
		}
	}

	public boolean canProvideForType(String objectType) {
		return MM_PROJECT.equals(objectType);
	}

	/** Finds the project of a version; the object id is null for a version the catalogue lacks. */
	public ObjectInformationDTO getObjectInformation(String objectId, String versionId, String objectType) {
		ObjectInformationDTO info = new ObjectInformationDTO();
		info.setObjectType(objectType);
		info.setVersionId(versionId);
		for (String[] entry : catalogue) {
			if (entry[2].equals(versionId)) {
				info.setObjectId(entry[0]);
				info.setObjectName(entry[1]);
				info.setVersionName(entry[3]);
			}
		}
		return info;
	}

	/** Answers each item whose version the catalogue knows. */
	public List<ObjectInformationDTO> getObjectInformationList(List<ObjectInformationDTO> objectInfoList, String objectType) {
		List<ObjectInformationDTO> known = new ArrayList<ObjectInformationDTO>();
		for (ObjectInformationDTO item : objectInfoList) {
			ObjectInformationDTO info = getObjectInformation(item.getObjectId(), item.getVersionId(), objectType);
			if (info.getObjectId() != null) {
				known.add(info);
			}
		}
		return known;
	}
}
