package com.ralnoro.dcm.workflow.client;

import com.ralnoro.dcm.workflow.dto.ObjectInformationDTO;

import java.util.List;

/**
 * Implemented by a component that knows the objects of some object types.
 */
public interface DCMWorkflowProvider {

	public boolean canProvideForType(String objectType);

	public ObjectInformationDTO getObjectInformation(String objectId, String versionId, String objectType);

	public List<ObjectInformationDTO> getObjectInformationList(List<ObjectInformationDTO> objectInfoList, String objectType);

}
