/*
 * Builds component-blocking rules for installed Android packages in two forms, driven by block
 * files of "package/component" lines read from the tools directory. applyPackageRestrictions
 * copies the system package-restrictions XML into a working directory through a root shell, moves
 * each listed component of each matching pkg element into its disabled-components items after
 * dropping its enabled-components children, writes the edited DOM out and runs a root script that
 * swaps it into place and reboots. generateRules instead writes one rules XML per block file into
 * the ifw directory, sorting each component into broadcast, service or activity blocks.
 * saveDocument serializes both kinds of document.
 */
package com.zalsatro.app.util;

import android.content.pm.ComponentInfo;
import android.util.Log;

import com.zalsatro.xyj.matxyj.Activity.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PackageRestrictionEditor {
    /**
     * Maps each ComponentInfo to its name field in input order; an empty list gives an empty list.
     */
    public static List<String> componentNames(List<ComponentInfo> components)
    {
        List<String> names = new ArrayList<>();
        for (ComponentInfo component : components) {
            names.add(component.name);
        }
        return names;
    }
    /**
     * Wraps one component-filter child per name in an element named by blockType, marked
     * block="true" and log="false"; for example blockType "service" with names [a/B] yields a
     * service element holding one component-filter whose name is "a/B". An empty list still yields
     * the bare wrapper element.
     */
    public static Element createBlockElement(Document document, List<String> components, String blockType)
    {
        Element blockTypeElement = document.createElement(blockType);
        blockTypeElement.setAttribute("block", "true");
        blockTypeElement.setAttribute("log", "false");
        for (String component : components) {
            Element element = document.createElement("component-filter");
            element.setAttribute("name", component);
            blockTypeElement.appendChild(element);
        }
        return blockTypeElement;
    }
    /**
     * getElementsByTagName searches all descendants, so the first disabled-components element
     * anywhere under packageNode is returned; only when there is none is a new one appended as a
     * direct child, so repeated calls on one pkg reuse the same element.
     */
    public static Node getOrCreateDisabledComponents(Document document, Element packageNode)
    {
        NodeList disabledComponentNodes = packageNode.getElementsByTagName("disabled-components");
        if (disabledComponentNodes.getLength() == 0)
        {
            Element disabledComponentsNode = document.createElement("disabled-components");
            packageNode.appendChild(disabledComponentsNode);
            return disabledComponentsNode;
        }
        return disabledComponentNodes.item(0);
    }
    /**
     * Linear scan that returns the first node whose name attribute equals name exactly, or null
     * when none match; applyPackageRestrictions uses the null to skip packages absent from the
     * restrictions file.
     */
    public static Node findNodeByName(NodeList nodes, String name)
    {   for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getAttributes().getNamedItem("name").getNodeValue().equals(name)) {
                return nodes.item(i);
            }   }
        return null;
    }

    /**
     * Single-file form that wraps the name in a one-element list.
     */
    public static void blockComponent(String blockFile)
    {
        List<String> blockFiles = new ArrayList<>();
        blockFiles.add(blockFile);
        applyPackageRestrictions(blockFiles);
    }

    public static void applyPackageRestrictions(List<String> blockFiles)
    {

        // mkdir creates only the last directory level, so the parent of pkgDir must already exist.
        File pkgdir = new File(FileUtils.pkgDir);
        if (!pkgdir.exists())
            pkgdir.mkdir();
        // The system file is copied with root so it can be parsed from the working directory; a
        // failed copy surfaces later as the parse below failing to find the file.
        RootShell.runCommand("cp -f " + FileUtils.packageRestrictionsFile + " " + FileUtils.pkgDir + "/", true);

        try
        {
            // The copy is opened as package-restrictions.xml, because cp into pkgDir keeps the
            // source file's base name.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(FileUtils.pkgDir + "/package-restrictions.xml"));
            // This NodeList is taken once and reused for every findNodeByName lookup.
            NodeList packageNodes = doc.getElementsByTagName("pkg");
            List<String> blockFilesLines = new ArrayList<>();
            for (String blockFile : blockFiles) {
                // Lines from all block files are joined in order, so a package whose lines run
                // across a file boundary still forms one group; if a package reappears later,
                // addMissingItems skips names it already holds, so the groups merge without
                // duplicates.
                blockFilesLines.addAll(FileUtils.readLines(new File(FileUtils.toolsDir + "/" + blockFile)));
            }
            Node packageNode = null;
            String lastPackage = "";
            List<String> components = null;
            boolean hasConfigurations = false;
            // each line is "package/component"; consecutive lines of one package are collected together
            for (String line : blockFilesLines) {
                String[] parts = line.split("/");
                // Example: lines "p/A", "p/B", "q/C" with p present and q absent. At "p/A" nothing
                // is flushed and components becomes [A]; "p/B" adds B; "q/C" flushes p with [A,
                // B], then findNodeByName returns null, so C is ignored and the final flush does
                // nothing.
                if (!parts[0].equals(lastPackage)) {
                    if (hasConfigurations)
                    {
                        // The whole enabled-components element of the package is removed, not only
                        // the names being blocked.
                        removeEnabledComponents(packageNode);
                        addMissingItems(doc, components, getOrCreateDisabledComponents(doc, (Element)packageNode));
                    }
                    packageNode = findNodeByName(packageNodes, parts[0]);
                    if (packageNode != null)
                    {
                        components = new ArrayList<>();
                        components.add(parts[1]);
                        hasConfigurations = true;
                    } else {
                        hasConfigurations = false;
                    }
                } else if (hasConfigurations) {
                    components.add(parts[1]);
                }
                lastPackage = parts[0];
            }
            // The last group has no following package change to trigger its flush, so it is
            // written here.
            if (hasConfigurations)
            {
                removeEnabledComponents(packageNode);
                addMissingItems(doc, components, getOrCreateDisabledComponents(doc, (Element)packageNode));
            }
            // The edited document goes to package.xml rather than over the parsed copy, so the
            // copy survives to be archived by the script.
            saveDocument(doc, FileUtils.pkgDir + "/package.xml");
            // Order: delete the system file, move the edited file into its place, set mode 660
            // with system group and owner, rename the working copy with a yyyy-MM-ddHHmmss suffix
            // as a backup, then reboot. All commands go to one su shell, which carries on past a
            // failed command.
            String[] cmds = { "rm -f " + FileUtils.packageRestrictionsFile, "mv " + FileUtils.pkgDir + "/package.xml " + FileUtils.packageRestrictionsFile, "chmod 660 " + FileUtils.packageRestrictionsFile, "chgrp system " + FileUtils.packageRestrictionsFile, "chown system " + FileUtils.packageRestrictionsFile, "mv " + FileUtils.pkgDir + "/package-restrictions.xml " + FileUtils.pkgDir + "/package-restrictions.xml." + new SimpleDateFormat("yyyy-MM-ddHHmmss").format(new Date()), "reboot" };
            RootShell.runScript(cmds, true);
        } catch (IOException | ParserConfigurationException | SAXException e) {

            // Read, parse and write failures land here before the script runs, so the system file
            // is not replaced.
            FileUtils.showToast(e.toString());
            Log.e("e", e.toString());
        }
    }
    /**
     * Failures are thrown as IOException, so callers can tell that the file was not written.
     */
    public static void saveDocument(Document doc, String path) throws IOException
    {
        // try-with-resources closes the stream whether or not transform succeeds.
        try (FileOutputStream out = new FileOutputStream(new File(path)))
        {
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // The plain keys "encoding" and "indent" are the values of OutputKeys.ENCODING and
            // OutputKeys.INDENT.
            transformer.setOutputProperty("encoding", "UTF-8");
            transformer.setOutputProperty("indent", "yes");
            transformer.transform(source, new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }
    /**
     * Existing items are never removed, so the list only grows. Example: existing items [A] with
     * newItems [A, B, B] appends a single item B.
     */
    public static void addMissingItems(Document document, List<String> newItems, Node rootNode)
    {
        NodeList items = rootNode.getChildNodes();
        for (String componentName : newItems)
        {
            boolean found = false;
            for (int i = 0; i < items.getLength(); i++) {
                // Only element nodes are compared, so whitespace text children without attributes
                // are skipped. The NodeList is live, so items appended for earlier names are also
                // matched and duplicates in newItems are added once.
                if ((items.item(i).getNodeType() == Node.ELEMENT_NODE) &&
                        (componentName
                                .equals(items.item(i).getAttributes().getNamedItem("name").getNodeValue())))
                {
                    found = true;
                    break;
                }
            }
            if (!found) {
                rootNode.appendChild(createItemElement(document, componentName));
            }
        }
    }
    /**
     * Only direct children are examined, matched by node name.
     */
    public static void removeEnabledComponents(Node packageNode)
    {
        NodeList childNodes = packageNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeName().equals("enabled-components")) {
                packageNode.removeChild(childNodes.item(i));
            }
        }
    }
    /**
     * Builds a detached item element; the caller must append it.
     */
    public static Node createItemElement(Document document, String name)
    {
        Element item = document.createElement("item");
        item.setAttribute("name", name);
        return item;
    }

    /**
     * Single-file form that wraps the name in a one-element list.
     */
    public static void generateRule(String blockFile)
    {
        List<String> blockFiles = new ArrayList<>();
        blockFiles.add(blockFile);
        generateRules(blockFiles);
    }

    public static void generateRules(List<String> blockFiles)
    {
        // Unlike pkgDir above, mkdirs also creates missing parent directories.
        File ifwdir = new File(FileUtils.ifwDir);
        if (!ifwdir.exists())
            ifwdir.mkdirs();
        // Each block file has its own try, so a failure is printed and the loop moves on to the
        // next file.
        for (String blockFile : blockFiles) {
            try {
                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = documentBuilder.newDocument();
                Element rootElement = document.createElement("rules");
                List<String> blockFileLines = FileUtils.readLines(new File(FileUtils.toolsDir + "/" + blockFile));
                // Receiver and service names are loaded for the first line's package and reloaded
                // only when the package changes, so consecutive lines of one package share one
                // PackageManager query.
                String lastPackage = blockFileLines.get(0).split("/")[0];
                List<String> receivers = componentNames(PackageComponents.getReceivers(MyApp.getInstance().getPackageManager(), lastPackage));
                List<String> services = componentNames(PackageComponents.getServices(MyApp.getInstance().getPackageManager(), lastPackage));
                List<String> activityComponents = new ArrayList<>();
                List<String> broadcastComponents = new ArrayList<>();
                List<String> serviceComponents = new ArrayList<>();
                for (String line : blockFileLines) {
                    String packageName = line.split("/")[0];
                    if (!packageName.equals(lastPackage)) {
                        receivers = componentNames(PackageComponents.getReceivers(MyApp.getInstance().getPackageManager(), packageName));
                        services = componentNames(PackageComponents.getServices(MyApp.getInstance().getPackageManager(), packageName));
                        lastPackage = packageName;
                    }
                    String componentName = line.split("/")[1];
                    // Name suffixes Service, Activity and Receiver are checked first, then
                    // membership in the package's services, then its receivers, and anything else
                    // counts as an activity. Example: "p/SyncJob" listed among p's services
                    // becomes a service, while "p/MainUi" found in neither list becomes an
                    // activity. The whole "package/component" line is stored, not just the
                    // component.
                    if (componentName.endsWith("Service")) {
                        serviceComponents.add(line);
                    } else if (componentName.endsWith("Activity")) {
                        activityComponents.add(line);
                    } else if (componentName.endsWith("Receiver")) {
                        broadcastComponents.add(line);
                    } else if (services.contains(componentName)) {
                        serviceComponents.add(line);
                    } else if (receivers.contains(componentName)) {
                        broadcastComponents.add(line);
                    } else {
                        activityComponents.add(line);
                    }
                }
                // All three blocks are appended in the order broadcast, service, activity, even
                // when some are empty.
                rootElement.appendChild(createBlockElement(document, broadcastComponents, "broadcast"));
                rootElement.appendChild(createBlockElement(document, serviceComponents, "service"));
                rootElement.appendChild(createBlockElement(document, activityComponents, "activity"));
                document.appendChild(rootElement);
                // The output is named after the block file plus ".xml", so rerunning for the same
                // file overwrites it.
                saveDocument(document, FileUtils.ifwDir + "/" + blockFile + ".xml");
            } catch (ParserConfigurationException | IOException e) {
                e.printStackTrace();
            }
        }
    }
}
