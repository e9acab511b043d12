package com.taltalix.sierraweb;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Holds the skin chosen for this context and forwards JavaScript to the browser. The skin can be
 * set only once, and the first set wins.
 */
public class SierraWebContext {
    
    private static Logger logger = Logger.getLogger(SierraWebContext.class);
    private static SierraWebContext sierraWebContext = new SierraWebContext();
    
    public static SierraWebContext instance() {
        return sierraWebContext;
    }
    
    private AtomicReference<SierraWebSkin> webskin = new AtomicReference<SierraWebSkin>();
    private Map<String, SierraWebSkin> skins = new HashMap<String, SierraWebSkin>();
    /**
     * While false, jsExec sends nothing.
     */
    private volatile boolean enabled = false;//set by init()
    
    public SierraWebContext() {
        
        // Skins are keyed by getSierraSkinName(). The name given to setSkin, including the
        // default, should match one of these keys; otherwise GlacierPointSkin is used.
        Set<SierraWebSkin> skinSet = new HashSet<SierraWebSkin>();
        
        skinSet.add(new HalfdomeSkin());
        skinSet.add(new GlacierPointSkin());
        
        for (SierraWebSkin skin : skinSet) {
            skins.put(skin.getSierraSkinName(), skin);
        }
    }
    
    public void init() {
        enabled = true;
        // enabled is set first so that the JavaScript queued by setSkin is actually sent.
        loadSkin();//this will set the skin
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Loads the configured skin.
     */
    private void loadSkin() {
        if (webskin.get() == null) {//can only load skin once
            String skin = getProperty("iii.skin");
            setSkin(skin);
        }
    }
    
    /**
     * sets and loads new skin 
     */
    public void setSkin(String skinName) {
        if (webskin.get() == null) {//can only init skin once
            
            if (skinName == null || skinName.isEmpty()) {//default to calm if none configured
                skinName = "calm";
            }
            SierraWebSkin skin = skins.get(skinName);
            if (skin == null) {
                logger.warn("Unknown skin " + skinName + ", using GlacierPointSkin");
                skin = new GlacierPointSkin();
            }
            // If another thread set a skin since the check above, that skin is kept and is the one
            // reported below.
            webskin.compareAndSet(null, skin);
            skin = webskin.get();
            logger.info("Current skin is " + skin.getSierraSkinName());
            // The browser is given getBrowserSkinName(), not the key used to look the skin up.
            jsExec(String.format("setSkin('%s'); showSkin();", skin.getBrowserSkinName()));//set the skin, then show it
        }
    }
    
    public SierraWebSkin getSkin() {
        // Calling this before init locks the skin to GlacierPointSkin, and later loadSkin and
        // setSkin calls do nothing.
        webskin.compareAndSet(null, new GlacierPointSkin());//initialize to ensure there is always a skin
        return webskin.get();
    }
    
    
    
    /**
     * fetch properties from the appropriate location:
     *   client context when AjaxSwing is running
     *   local sierraweb.properties file otherwise
     * @return null when propName is not found.
     */
    public String getProperty(String propName) {
        // Outside AjaxSwing, sierraweb.properties in the working directory is reread on every
        // call. A read error is printed and null is returned.
        String propValue = null;
        
        if (AjaxSwingManager.isAjaxSwingRunning()) {
            ClientAgent agent = ClientAgent.getCurrentInstance();
            Map<?, ?> props = agent.getProps();
            propValue = (String) props.get(propName);
        }
        else {
            File sierrawebProperties = new File("sierraweb.properties");
            if (sierrawebProperties.exists()) {
                Properties properties = new Properties();
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(sierrawebProperties);
                    properties.load(inputStream);
                    
                    propValue = properties.getProperty(propName);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                } 
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } 
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return propValue;
    }
    
   /**
    * Puts the js onto the agent queue to be executed by the browser.
    */
    public void jsExec(String js) {
        // Script is dropped without notice before init, outside AjaxSwing, or when there is no
        // current agent.
        if (isEnabled() && AjaxSwingManager.isAjaxSwingRunning()) {
            ClientAgent agent = ClientAgent.getCurrentInstance();
            if (agent != null) {
               agent.appendJavaScript(js);
            }
        }
    }
    
}
