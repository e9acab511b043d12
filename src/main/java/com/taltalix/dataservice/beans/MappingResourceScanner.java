/*
 * Builds, on first request, a MappingResources holding the Hibernate *.hbm.xml files found on the
 * classpath under a set of packages. Packages come from setPackage/setPackages or, when none were
 * set, from the service config locations named by the darcconfigProperties bean; each is filtered
 * by its dao-config.xml and extended by an optional MappingConfig class in it. Each package
 * becomes a classpath*: pattern, and in unique mode a hit whose relative path was already taken is
 * dropped, using a static set shared by all instances. The result is cached, so package setters
 * only count before the first getObject call.
 */
package com.taltalix.dataservice.beans;

import com.taltalix.dataservice.config.DataServiceConfigFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.FileCopyUtils;

public class MappingResourceScanner implements FactoryBean, BeanFactoryAware {

    /**
     * Matched as substrings: scan skips any config package whose path contains one of these.
     */
    private static final List<String> excludes = Arrays.asList("awsindex");

    private PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
    private BeanFactory beanFactory;
    /**
     * Insertion-ordered and free of duplicates; may hold dotted or slash-separated names, since
     * getObject turns both into slashes.
     */
    private Set<String> packages = new LinkedHashSet<String>();
    private MappingResources mappingResources;

    /**
     * On when the file separator is a backslash, or when the mapping.unique_resources system
     * property is set to any value.
     */
    private boolean uniqueResources = (File.separatorChar == '\\')
            || (System.getProperty("mapping.unique_resources") != null);
    /**
     * Static, so a path recorded by one scanner instance also suppresses that path in every later
     * instance loaded by the same class loader.
     */
    private static Set<String> uniquePaths = new HashSet<String>();

    /** Adds a single package to be scanned for mapping resources. */
    public void setPackage(String pkg) {
        packages.add(pkg);
    }

    /** Adds multiple packages to be scanned for mapping resources. */
    public void setPackages(List<String> pkgs) {
        packages.addAll(pkgs);
    }

    /**
     * Spring calls this before getObject; findConfigPackages needs it when no packages were set.
     */
    public synchronized void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    public synchronized Object getObject() throws Exception {
        // Built once; synchronized, so concurrent callers all receive the same instance.
        if (mappingResources != null) {
            return mappingResources;
        }

        mappingResources = new MappingResources();

        // If no packages given, scan darc config.
        //
        if (packages.isEmpty()) {
            scan();
        }

        List<Resource> resources = new ArrayList<Resource>();
        StringBuilder sb = new StringBuilder();
        for (String p : packages) {
            sb.setLength(0);
            p = sb.append("classpath*:").append(toSlash(p)).append("/*.hbm.xml").toString();
            Resource[] rsr = resolver.getResources(p);
            for (Resource r : rsr) {
                if (uniqueResources) {
                    String classPath = null;
                    if (r instanceof FileSystemResource) {
                        File file = r.getFile();
                        String fileAbsPath = file.getAbsolutePath();
                        // Example: "C:\app\target\classes\com\iii\foo\A.hbm.xml" gives
                        // "com/taltalix/foo/A.hbm.xml". The cut is made after the first "classes" in
                        // the path.
                        classPath = StringUtils.substringAfter(fileAbsPath, "classes");
                        // With no "classes" in the path, the whole absolute path becomes the key.
                        if (classPath.length() == 0) {
                            classPath = fileAbsPath;
                        }
                        // Strips the leading separator and turns backslashes into slashes, so keys
                        // compare equal to ClassPathResource paths such as
                        // "com/taltalix/foo/A.hbm.xml".
                        classPath = StringUtils.removeStart(classPath, File.separator);
                        classPath = StringUtils.replace(classPath, "\\", "/");
                    } else if (r instanceof ClassPathResource) {
                        classPath = ((ClassPathResource) r).getPath();
                    } else if (r instanceof UrlResource) {
                        // assume resources from jar files are unique
                        resources.add(r);
                    }
                    // The first hit for a relative path wins. URL hits leave classPath null, so
                    // they are neither recorded nor filtered, and any other resource type is not
                    // added in this mode.
                    if (classPath != null && !uniquePaths.contains(classPath)) {
                        resources.add(r);
                        uniquePaths.add(classPath);
                    }
                } else {
                    resources.add(r);
                }
            }
        }
        mappingResources.setResources(resources.toArray(new Resource[0]));

        return mappingResources;
    }

    /**
     * Adds each config package that passes usesXmlConfig and excluded, followed by the packages
     * listed by that package's MappingConfig, converted to slashes.
     */
    private void scan() {
        List<String> configPkgs = findConfigPackages();
        for (String p : configPkgs) {
            if (usesXmlConfig(p)) {
                continue;
            }
            if (excluded(p)) {
                continue;
            }
            packages.add(p);

            MappingConfig config = findMappingConfig(p);
            if (config != null) {
                for (Package pkg : config.getPackages()) {
                    packages.add(toSlash(pkg.getName()));
                }
            }
        }
    }

    private boolean excluded(String pkg) {
        for (String exclude : excludes) {
            if (pkg.contains(exclude)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, which makes scan skip the package, when dao-config.xml is missing, cannot be
     * read, or contains the MappingResources class name; it returns false only when the file
     * exists and lacks that name. The file is read with the platform default charset.
     */
    private boolean usesXmlConfig(String pkg) {
        String daoConfig = toSlash(pkg) + "/dao-config.xml";
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream stream = cl.getResourceAsStream(daoConfig);
        if (stream == null) {
            return true;
        }

        try {
            String content = FileCopyUtils.copyToString(new InputStreamReader(stream));
            return content.contains(MappingResources.class.getName());
        } catch (IOException e) {
            return true;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Turns each "classpath:" location into its directory. Example:
     * "classpath:com/taltalix/dataservice/config/data-config.xml" gives "com/taltalix/dataservice/config".
     */
    private synchronized List<String> findConfigPackages() {
        String propsName = "darcconfigProperties";
        // Without this bean no packages are found, and getObject returns an empty resource array.
        if (!beanFactory.containsBean(propsName)) {
            return Collections.emptyList();
        }
        Properties props = (Properties) beanFactory.getBean(propsName);

        PrintStream stdout = System.out;
        // Swaps in a System.out whose println(String) does nothing, hiding the finder's progress
        // message; the finally block restores the original stream even if the finder throws.
        PrintStream ps = new PrintStream(new ByteArrayOutputStream()) {
            @Override public void println(String s) {}
        };
        System.setOut(ps);

        String[] locations = new String[0];
        try {
            DataServiceConfigFinder configFinder = new DataServiceConfigFinder();
            // false is handed on to every ServiceConfig the finder builds.
            locations = configFinder.findConfigLocations(props, false);
        } finally {
            System.setOut(stdout);
        }

        List<String> list = new ArrayList<String>();
        for (String location : locations) {
            location = StringUtils.substringAfter(location, "classpath:");
            // Drops the file name after the last slash; a location with no slash is kept whole.
            location = StringUtils.substringBeforeLast(location, "/");
            list.add(location);
        }
        return list;
    }

    /**
     * Loads "<pkg>.MappingConfig" through the context class loader and creates it with its
     * no-argument constructor. A missing class quietly yields null; any other failure is printed
     * to standard out and also yields null.
     */
    private MappingConfig findMappingConfig(String pkg) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            pkg = pkg.replace('/', '.');
            // Example: "com/taltalix/foo" gives "com.taltalix.foo.MappingConfig".
            String className = pkg + "." + MappingConfig.class.getSimpleName();
            Class clazz = cl.loadClass(className);
            Object o = clazz.newInstance();
            return MappingConfig.class.cast(o);
        } catch (ClassNotFoundException ignore) {
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return null;
    }

    public Class getObjectType() {
        return MappingResources.class;
    }

    /**
     * Reports non-singleton, yet getObject caches, so every call still returns the same
     * MappingResources.
     */
    public boolean isSingleton() {
        return false;
    }

    private String toSlash(String pkg) {
        return pkg.replace('.', '/');
    }

}
