/*
 * Looks up display information for workflow objects by handing each request to provider beans
 * found at runtime through BeanUtil. Both public methods scan the beans implementing
 * DCMWorkflowProvider and keep only proxies that match a component the WorkflowFacade reports as
 * supported. The first such bean that accepts the object type answers, and otherwise each method
 * builds its own fallback.
 */
package com.ralnoro.dcm.workflow.impl;

import com.ralnoro.dcm.util.BeanUtil;
import com.ralnoro.dcm.workflow.client.DCMWorkflowProvider;
import com.ralnoro.dcm.workflow.client.DCMWorkflowService;
import com.ralnoro.dcm.workflow.dto.ObjectInformationDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.aop.framework.Advised;

/**
 *  <br /><hr /><br />
 *  Description: <font size="-1"> <i>implementation</i> of the the <i>DCMWorkflowService<i></font>
 *  <br /><br />
 *  <hr />
 */

public class DCMWorkflowServiceImpl implements DCMWorkflowService {

  private static final String CLASSNAME = DCMWorkflowServiceImpl.class.getName();
  private static Logger logger = Logger.getLogger(CLASSNAME);
  /**
   * Source of the supported component names, read on every provider check. It must be set through
   * setWorkflowFacade before any lookup, or the check throws NullPointerException.
   */
  private WorkflowFacade facade;

  public DCMWorkflowServiceImpl() {}

  public void setWorkflowFacade(WorkflowFacade value) {
    facade = value;
  }

  @Override
  public ObjectInformationDTO getObjectInformation(String objectId, String versionId, String objectType) {

    // The first installed provider that accepts the type answers, in whatever order BeanUtil
    // returns the beans.
    List<Object> beans = BeanUtil.getBeansForInterface(DCMWorkflowProvider.class.getName());
    for (Object bean : beans) {
      if (beanProviderIsInstalled(bean)) {
        DCMWorkflowProvider provider = (DCMWorkflowProvider) bean;
        if (provider.canProvideForType(objectType)) {
          return provider.getObjectInformation(objectId, versionId, objectType);
        }
      }
    }
    // In the fallback the ids double as display names, so objectId "A1" and versionId "2" give the
    // name "A1" and the version name "2".
    ObjectInformationDTO defaultInfo = new ObjectInformationDTO();
    defaultInfo.setObjectType(objectType);
    defaultInfo.setObjectId(objectId);
    defaultInfo.setObjectName(objectId);
    defaultInfo.setVersionId(versionId);
    defaultInfo.setVersionName(versionId);

    return defaultInfo;
  }

  @Override
  public List<ObjectInformationDTO> getObjectInformationList(List<ObjectInformationDTO> objectInfoList,
      String objectType) {

    List<Object> beans = BeanUtil.getBeansForInterface(DCMWorkflowProvider.class.getName());
    for (Object bean : beans) {
      if (beanProviderIsInstalled(bean)) {
        DCMWorkflowProvider provider = (DCMWorkflowProvider) bean;
        if (provider.canProvideForType(objectType)) {
          return provider.getObjectInformationList(objectInfoList, objectType);
        }
      }
    }
    // The fallback is a new empty list, not the list the caller passed in.
    List<ObjectInformationDTO> defaultInfo = new ArrayList<ObjectInformationDTO>();

    return defaultInfo;
  }

  /**
   * Returns true only for Spring proxies whose first proxied interface has the simple name paired
   * with a supported component: BRM_RULEFLOW with BRMWorkflowService, MM_PROJECT with
   * MMCommonWorkflowFacadeInterface. Each matching component reassigns the flag, but the loop
   * stops at the first true. For example, components [BRM_RULEFLOW, MM_PROJECT] and an MM proxy
   * give false and then true.
   */
  private boolean beanProviderIsInstalled(Object bean) {
    List<String> components = facade.getSupportedComponents();

    boolean providerInstalled = false;

    if (bean instanceof Advised) {
      if (((Advised) bean).getProxiedInterfaces().length > 0) {
        for (String component : components) {

          if (component.equals("BRM_RULEFLOW")) {
            providerInstalled = (((Advised) bean).getProxiedInterfaces()[0].getSimpleName()
                .equals("BRMWorkflowService"));
          }

          if (component.equals("MM_PROJECT")) {
            providerInstalled = (((Advised) bean).getProxiedInterfaces()[0].getSimpleName()
                .equals("MMCommonWorkflowFacadeInterface"));
          }

          if (providerInstalled) {
            break;
          }

        }
      }
    }

    return providerInstalled;
  }
}
