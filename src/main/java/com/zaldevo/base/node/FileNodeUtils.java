/*
 * Reads and writes courseware node trees as XML, using lists of DownloadNode. loadNodes parses a
 * local file and fetchNodeTree parses an HTTP reply. Both walk the DOM with readNodes, which
 * appends nodes depth first with each parent before its children, and finds parentId targets in a
 * map of the ids seen so far. writeNodes writes a flat list of node elements that carry parentId,
 * so a written file is rebuilt through that map rather than through nesting.
 */
package com.zaldevo.base.node;

import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.base.utils.StreamUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Courseware node trees as XML: a root element holding &lt;node&gt; elements, each with the
 * attributes id, title, directory, pptImage, imagePath, local, startPosition, splitScreen,
 * sectionId, screenUrl, videoUrl, filePath, mediaId and parentId, and its content as text. A
 * node's parent is the enclosing node element or the node named by parentId.
 */
public class FileNodeUtils {
	private static final String NODE = "node";

	public static String readFileContent(File file) throws Exception {
		// StreamUtils closes the file stream and decodes it as UTF-8.
		return StreamUtils.readToString(new FileInputStream(file));
	}

	public static void loadNodes(File file, List<DownloadNode> nodes) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// No base URL is given here, so relative URLs in the file are kept exactly as written.
			readNodes(doc.getDocumentElement(), null, null, new HashMap<String, DownloadNode>(), nodes);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}

	/**
	 * Reads the tree at link into nodes and returns null; when the document there is no node
	 * tree, returns its text instead.
	 */
	public static String fetchNodeTree(String sectionId, String link, List<DownloadNode> nodes) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
		// Waits at most 15 seconds to connect and 30 seconds between reads.
		con.setConnectTimeout(15 * 1000);
		con.setReadTimeout(30 * 1000);
		String text;
		try {
			// Any status other than 200 throws an exception that names the status and the link.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + con.getResponseCode() + " " + link);
			}
			text = StreamUtils.readToString(con.getInputStream());
		} finally {
			// The connection is released once the whole body has been read into text.
			con.disconnect();
		}
		Element root;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			// A body that is not XML goes back to the caller as text.
			return text;
		}
		// A root that is itself a node, or one with no node elements below it, is not treated as a
		// tree, and its text is returned instead.
		if (NODE.equals(root.getNodeName()) || root.getElementsByTagName(NODE).getLength() == 0) {
			return text;
		}
		// Remembers where the new nodes begin, so only those get a derived section id and nodes
		// already in the list are left alone.
		int start = nodes.size();
		// The link is used as the base, so relative URL attributes resolve against the address of
		// the fetched document.
		readNodes(root, null, new URL(link), new HashMap<String, DownloadNode>(), nodes);
		for (int i = start; i < nodes.size(); i++) {
			if (nodes.get(i).getSectionId() == null) {
				// A node without its own section id gets one made from the given section id and
				// its node id, for example section 12 and id 3 give 12_3.
				nodes.get(i).setSectionId(sectionId + "_" + nodes.get(i).getId());
			}
		}
		return null;
	}

	/** Writes the nodes into the root element of the template document, saved at path. */
	public static void writeNodes(String path, List<DownloadNode> nodes, InputStream template) throws Exception {
		Document doc;
		try {
			// The template is parsed and then closed, whether or not parsing succeeds.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(template);
		} finally {
			template.close();
		}
		// New node elements are added after any children the template's root already has.
		Element root = doc.getDocumentElement();
		for (DownloadNode node : nodes) {
			// Each node becomes one flat element; the tree is kept only through parentId, not
			// through nesting.
			Element e = doc.createElement(NODE);
			set(e, "id", node.getId());
			set(e, "title", node.getTitle());
			set(e, "directory", String.valueOf(node.isDirectory()));
			set(e, "pptImage", node.getPptImage());
			set(e, "imagePath", node.getImagePath());
			set(e, "local", String.valueOf(node.isLocal()));
			set(e, "startPosition", String.valueOf(node.getStartPosition()));
			set(e, "splitScreen", String.valueOf(node.isSplitScreen()));
			set(e, "sectionId", node.getSectionId());
			set(e, "screenUrl", node.getScreenUrl());
			set(e, "videoUrl", node.getVideoUrl());
			set(e, "filePath", node.getFilePath());
			set(e, "mediaId", node.getMediaId());
			// If the parent has no id, set leaves parentId out.
			if (node.getParent() != null) {
				set(e, "parentId", node.getParent().getId());
			}
			if (node.getContent() != null) {
				e.setTextContent(node.getContent());
			}
			root.appendChild(e);
		}
		// Creates any missing folders above the target file before writing.
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(file));
	}

	/**
	 * Attributes with null values are left out, and attr reads an absent attribute back as null,
	 * so null values survive a write and a later read.
	 */
	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/**
	 * Walks the children of parentElement recursively. Each node is appended to the list before
	 * its own children, and is recorded in byId so that later elements can name it as their
	 * parentId.
	 */
	private static void readNodes(Element parentElement, DownloadNode parent, URL base,
			Map<String, DownloadNode> byId, List<DownloadNode> nodes) throws Exception {
		NodeList children = parentElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct node children are taken here. Text and any other elements are skipped,
			// along with everything inside them.
			if (!(child instanceof Element) || !NODE.equals(child.getNodeName())) {
				continue;
			}
			Element e = (Element) child;
			DownloadNode node = new DownloadNode();
			node.setId(attr(e, "id"));
			node.setTitle(attr(e, "title"));
			// Image, screen and video URLs are resolved against base; filePath and mediaId are
			// kept as written.
			node.setPptImage(url(base, attr(e, "pptImage")));
			node.setImagePath(url(base, attr(e, "imagePath")));
			// parseBoolean gives false for an absent value and for any value other than true,
			// ignoring case.
			node.setLocal(Boolean.parseBoolean(attr(e, "local")));
			String start = attr(e, "startPosition");
			// An absent start position gives 0; a value that is not a number throws
			// NumberFormatException and stops the read.
			node.setStartPosition(start == null ? 0 : Integer.parseInt(start));
			node.setSplitScreen(Boolean.parseBoolean(attr(e, "splitScreen")));
			node.setSectionId(attr(e, "sectionId"));
			node.setScreenUrl(url(base, attr(e, "screenUrl")));
			node.setVideoUrl(url(base, attr(e, "videoUrl")));
			node.setFilePath(attr(e, "filePath"));
			node.setMediaId(attr(e, "mediaId"));
			String text = directText(e);
			// Text that is only whitespace is trimmed to empty and stored as null.
			node.setContent(text.length() == 0 ? null : text);
			DownloadNode p = parent;
			// The enclosing node always wins. parentId is looked up only for top-level elements,
			// and only an element that came earlier in the document can be found; otherwise the
			// parent is null.
			if (p == null && attr(e, "parentId") != null) {
				p = byId.get(attr(e, "parentId"));
			}
			node.setParent(p);
			// getElementsByTagName searches all descendants, so a node element nested at any depth
			// makes this node a directory.
			boolean hasChildren = e.getElementsByTagName(NODE).getLength() > 0;
			node.setDirectory(hasChildren || Boolean.parseBoolean(attr(e, "directory")));
			if (node.getId() != null) {
				// If two elements share an id, the later one replaces the earlier one as the
				// parentId target.
				byId.put(node.getId(), node);
			}
			nodes.add(node);
			readNodes(e, node, base, byId, nodes);
		}
	}

	private static String attr(Element e, String name) {
		// getAttribute returns an empty string for a missing attribute, so hasAttribute is what
		// tells missing apart from empty.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String url(URL base, String value) throws Exception {
		if (base == null || value == null || value.length() == 0) {
			return value;
		}
		return new URL(base, value).toString();
	}

	private static String directText(Element e) {
		StringBuilder text = new StringBuilder();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only this element's own text and CDATA are collected, never the text of nested
			// nodes; the result is trimmed.
			if (children.item(i).getNodeType() == Node.TEXT_NODE || children.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(children.item(i).getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
