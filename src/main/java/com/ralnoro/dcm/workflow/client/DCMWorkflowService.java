package com.ralnoro.dcm.workflow.client;

import com.ralnoro.dcm.workflow.dto.ObjectInformationDTO;

import java.util.List;

/**
 * Object information for workflow objects, answered by the installed providers.
 */
public interface DCMWorkflowService {

	public ObjectInformationDTO getObjectInformation(String objectId, String versionId, String objectType);

	public List<ObjectInformationDTO> getObjectInformationList(List<ObjectInformationDTO> objectInfoList, String objectType);

}
