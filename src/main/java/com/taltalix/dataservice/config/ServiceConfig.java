/*
 * Builds the lists of Spring configuration locations for one service. Each getter turns the
 * service type's home package, and for DAOs its dependency packages, into classpath resource
 * paths. It probes one fixed file name under each package through the chosen class loader and
 * keeps only the files that resolve, each prefixed with "classpath:". A null service type means
 * nothing is probed from the home package.
 */
package com.taltalix.dataservice.config;

import com.taltalix.server.util.ExternalOptions;
import com.taltalix.service.ServiceType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Encapsulates some Service related settings for initializing Spring application contexts.
 */
public class ServiceConfig {
  public static ExternalOptions EOs = new ExternalOptions("dataservice-ws");

  /**
   * When true, lookups go through ClassLoader.getSystemResource; otherwise they use the loader
   * that loaded this class. Both expect paths without a leading slash.
   */
  private boolean useSystemClassLoader;
  private ServiceType serviceType;
  private List<String> configLocations;
  private List<String> clientConfigLocations;
  private List<String> darcLookupConfigLocations;

  public ServiceConfig(boolean useSystemClassLoader) {
    this.useSystemClassLoader = useSystemClassLoader;
    configLocations = new ArrayList<String>();
  }

  public ServiceType getServiceType() {
    return serviceType;
  }

  public void setServiceType(ServiceType type) {
    serviceType = type;
  }

  /**
   * Returns null when no service type is set, which makes every probing getter skip the home
   * package.
   */
  private String getServiceHome() {
    ServiceType serviceType = getServiceType();
    return (serviceType != null ? serviceType.getServiceHome() : null);
  }

  private String[] getDaoDependencies() {
    ServiceType serviceType = getServiceType();
    return (serviceType != null ? serviceType.getDaoDependencies() : null);
  }

  /**
   * Locations added through addConfigLocation take precedence, so probing runs only while none
   * have been added. When probing finds files, a new list is returned in the order service, rest,
   * biz, omitting any file that is absent. Otherwise the field list itself is returned, which is
   * empty in the probing case and is not a copy.
   */
  public List<String> getConfigLocations() {
    List<String> classpaths = new Vector<String>();
    if (configLocations.isEmpty()) {
      String[] configFiles = new String[] {"/service/service-config.xml", "/rest/rest-config.xml",
                                           "/biz/biz-config.xml"};

      String sHome = getServiceHome();
      if (sHome != null) {
        for (String configFile : configFiles) {
          StringBuffer resourceBuf = new StringBuffer();
          // Home "com.taltalix.foo" yields "com/taltalix/foo/service/service-config.xml". There is no
          // leading slash, as class loader lookups expect.
          resourceBuf.append(sHome.replace('.', '/'));
          resourceBuf.append(configFile);
          String sResource = resourceBuf.toString();

          URL resourceUrl =
              (useSystemClassLoader ? ClassLoader.getSystemResource(sResource) : getClass()
                  .getClassLoader().getResource(sResource));
          if (resourceUrl != null) {
            classpaths.add("classpath:" + sResource);
          }
        }
      }
    }

    // A non-empty classpaths can only come from the probing branch, so this choice never mixes
    // probed and added locations.
    if (classpaths.size() > 0) {
      return classpaths;
    } else {
      return configLocations;
    }
  }

  public void addConfigLocation(String location) {
    configLocations.add(location);
  }

  /**
   * Probes the home package first and then each DAO dependency in its declared order. For example,
   * home "a.b" with the file present yields "classpath:a/b/dao/dao-config.xml". A package listed
   * twice yields the entry twice.
   */
  public List<String> getDaoConfigLocations() {
    List<String> packages = new ArrayList<String>();
    String sHome = getServiceHome();
    if (sHome != null) {
      packages.add(sHome);
    }

    String[] daoDependencies = getDaoDependencies();
    if (daoDependencies != null) {
      for (String dependency : daoDependencies) {
        packages.add(dependency);
      }
    }

    List<String> configList = null;
    for (String sPackage : packages) {
      StringBuffer resourceBuf = new StringBuffer();
      resourceBuf.append(sPackage.replace('.', '/'));
      resourceBuf.append("/dao/dao-config.xml");
      String sResource = resourceBuf.toString();

      URL resourceUrl =
          (useSystemClassLoader ? ClassLoader.getSystemResource(sResource) : getClass().getClassLoader()
              .getResource(sResource));
      if (resourceUrl != null) {
        if (configList == null) {
          configList = new ArrayList<String>();
        }
        configList.add("classpath:" + sResource);
      }
    }

    // Callers get a read-only view, or a shared empty list when no file was found.
    return (configList != null ? Collections.unmodifiableList(configList) : Collections.<String>emptyList());
  }

  public List<String> getClientConfigLocations() {
    List<String> configList = null;

    // A preset list, when non-null, is returned as is (wrapped read-only below) without any
    // probing.
    if (clientConfigLocations != null) {
      configList = clientConfigLocations;
    } else {
      List<String> packages = new ArrayList<String>();
      String sHome = getServiceHome();
      if (sHome != null) {
        packages.add(sHome);
      }

      // The packages list holds at most the home package, so this loop runs once or not at all.
      for (String sPackage : packages) {
        StringBuffer resourceBuf = new StringBuffer();
        resourceBuf.append(sPackage.replace('.', '/'));
        resourceBuf.append("/client/client-config.xml");
        String sResource = resourceBuf.toString();

        URL resourceUrl =
            (useSystemClassLoader ? ClassLoader.getSystemResource(sResource) : getClass().getClassLoader()
                .getResource(sResource));
        if (resourceUrl != null) {
          if (configList == null) {
            configList = new ArrayList<String>();
          }
          configList.add("classpath:" + sResource);
        }
      }
    }

    return (configList != null ? Collections.unmodifiableList(configList) : Collections.<String>emptyList());
  }

  public List<String> getDarcLookupConfigLocations() {
    List<String> configList = null;

    // Same precedence as the client locations: a non-null preset list wins; otherwise only the
    // home package is probed for darc-lookup-config.xml.
    if (darcLookupConfigLocations != null) {
      configList = darcLookupConfigLocations;
    } else {
      List<String> packages = new ArrayList<String>();
      String sHome = getServiceHome();
      if (sHome != null) {
        packages.add(sHome);
      }

      for (String sPackage : packages) {
        StringBuffer resourceBuf = new StringBuffer();
        resourceBuf.append(sPackage.replace('.', '/'));
        resourceBuf.append("/darclookup/darc-lookup-config.xml");
        String sResource = resourceBuf.toString();

        URL resourceUrl =
            (useSystemClassLoader ? ClassLoader.getSystemResource(sResource) : getClass().getClassLoader()
                .getResource(sResource));
        if (resourceUrl != null) {
          if (configList == null) {
            configList = new ArrayList<String>();
          }
          configList.add("classpath:" + sResource);
        }
      }
    }

    return (configList != null ? Collections.unmodifiableList(configList) : Collections.<String>emptyList());
  }
}
