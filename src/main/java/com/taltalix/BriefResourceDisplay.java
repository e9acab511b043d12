/*
 * Shows a resource's book jacket image as a clickable button and, when it is clicked, opens the
 * model's brief-resource URL in a browser. Setting a bib or program record updates the shared
 * ResourceModel. On the event thread it then cancels pending jacket loads, shows the cached
 * default image and queues a ChangeIcon task with the BookJacketService. ChangeIcon reads the
 * jacket from the model, shrinks it to fit 200 pixels and sets it on the button only if the load
 * succeeded. The button is on screen only after setShow(true) has run pack().
 */
package com.taltalix;

import com.taltalix.programreg.ProgRegResourceModel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.simple.BookJacketService;
import com.taltalix.util.concurrent.ThreadUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A BriefResourceDisplay is used to display a "Browse Display" view of a particular resource.
 */
public class BriefResourceDisplay extends iiipanel implements ActionListener
{
	/**
	 * Largest width or height, in pixels, a loaded jacket may have before ChangeIcon scales it
	 * down.
	 */
	private static final int MAXDIMENSION = 200;
	/**
	 * Shared by every display and filled lazily by getDefaultBookJacketIcon, so the placeholder
	 * image is loaded once.
	 */
	private static Icon DFLT_ICON = null;
	private final BookJacketService bookJacketService = new BookJacketService();
	private final JButton m_bookJacketButton;
	private final ResourceModel m_model;
	/**
	 * Read by pack(); it is false until setShow(true), so a new display holds no button.
	 */
	private boolean m_bShowBookJacket;

	/**
	 * Construct a BriefResourceDisplay interface using the given resource model to populate
	 * and manage that interface.
	 */
	public BriefResourceDisplay(ResourceModel model)
	{
		super(new BorderLayout());
		m_model = model;

		Icon defaultIcon = getDefaultBookJacketIcon();

		// The button starts with the placeholder so it has an image before any record is set; it
		// is not added to the panel here.
		m_bookJacketButton = new JButton(defaultIcon);
		m_bookJacketButton.setHorizontalAlignment(SwingConstants.CENTER);
		// Clicks reach actionPerformed, which opens the model's brief-resource URL.
		m_bookJacketButton.addActionListener(this);
		m_bookJacketButton.addMouseListener(new MouseAdapter()
		{
			private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

			public void mouseEntered(MouseEvent e)
			{
				// The hand cursor is set on the whole panel, and mouseExited restores the default.
				BriefResourceDisplay.this.setCursor(handCursor);
			}

			public void mouseExited(MouseEvent e)
			{
				BriefResourceDisplay.this.setCursor(Cursor.getDefaultCursor());
			}
		});
	}

	public void addKeyListenerToComponents(KeyListener kl)
	{
		addKeyListener(kl);
		// The button can hold focus, so keys typed while it is focused would miss a listener
		// attached only to the panel.
		m_bookJacketButton.addKeyListener(kl);
	}

	public void removeKeyListenerFromComponents(KeyListener kl)
	{
		removeKeyListener(kl);
		m_bookJacketButton.removeKeyListener(kl);
	}

	private void refreshIcon()
	{
		ThreadUtils.invokeInEDT(new Runnable() {
			@Override
			public void run()
			{
				// Pending loads are cancelled before the new one is queued, and the button shows
				// the placeholder until the new jacket arrives.
				bookJacketService.cancelAllTasks();

				m_bookJacketButton.setIcon(getDefaultBookJacketIcon());

				bookJacketService.submit(new ChangeIcon());
			}
		});
	}

	private static Icon getDefaultBookJacketIcon()
	{
		if (DFLT_ICON == null)
		{
			DFLT_ICON = new ImageIcon(SierraImage.getInstance().getImage(0,"dfltbookjacket.png"));
		}

		return DFLT_ICON;
	}

	/**
	 * Scales by the ratio that brings the longer side to maxDim: for a 400x300 image the scale is
	 * 200/400 = 0.5, giving 200x150. A square image uses the height ratio, which gives the same
	 * result.
	 */
	private static Image createThumbnail(Image inImage, int maxDim)
	{
		double scale = (double) maxDim / (double) inImage.getHeight(null);

		if (inImage.getWidth(null) > inImage.getHeight(null))
		{
			scale = (double) maxDim / (double) inImage.getWidth(null);
		}

		int scaledW = (int) (scale * inImage.getWidth(null));
		int scaledH = (int) (scale * inImage.getHeight(null));
		BufferedImage outImage = new BufferedImage(scaledW, scaledH, BufferedImage.TYPE_INT_RGB);
		AffineTransform tx = new AffineTransform();

		// Only shrinking is applied; ChangeIcon calls this only when a side exceeds maxDim, so the
		// scale is below 1 there.
		if (scale < 1.0d)
		{
			tx.scale(scale, scale);
		}

		Graphics2D g2d = outImage.createGraphics();
		g2d.drawImage(inImage, tx, null);
		g2d.dispose();
		return outImage;
	}

	/**
	 * Set the display using program information. This will retrieve a new image representing
	 * the resource being displayed.
	 */
	public void setProgramRecord(ProgramRecord progrec)
	{
		((ProgRegResourceModel) m_model).setProgramRecord(progrec);
		// This runs after the model update so the loader reads the new record's jacket; the cast
		// above requires a ProgRegResourceModel and throws ClassCastException for any other model.
		refreshIcon();
	}

	/**
	 * Set the bib record to be used in obtaining the appropriate image for this view.
	 */
	public void setRecord(BibRecord brec)
	{
		m_model.setRecord(brec);
		refreshIcon();
	}

	/**
	 * Set whether we should show our vital info picture.
	 */
	public void setShow(boolean bShowBookJacket)
	{
		m_bShowBookJacket = bShowBookJacket;

		// pack() rebuilds the panel's children, so toggling the flag adds or removes the button.
		pack();
	}

	@Override
	public void pack()
	{
		// Removing everything first means repeated calls never add the button twice.
		removeAll();

		if (m_bShowBookJacket)
		{
			m_bookJacketButton.setBorderPainted(false);
			m_bookJacketButton.setContentAreaFilled(false);
			add(m_bookJacketButton);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		URL url = m_model.getBriefResource();

		if (url != null)
		{
			// Opening runs on a new thread so the event thread is not held while the browser
			// launches; a null URL does nothing.
			new Thread(new OpenURL(url)).start();
		}
	}

	private static class OpenURL implements Runnable
	{
		private String m_sURL;

		private OpenURL(URL url)
		{
			m_sURL = url.toString();
		}

		public void run()
		{
			try
			{
				BrowserLauncher.openURL(m_sURL);
			}
			catch (IOException e)
			{
				// Failures are only printed to standard error; the user sees no message.
				System.err.println("Couldn't open '" + m_sURL + "':" + e);
			}
		}
	}

	private class ChangeIcon implements BookJacketService.IconLoader
	{
		public Icon loadIcon() throws Exception
		{
			// A null icon is returned as is, and icons that are not ImageIcons are never resized,
			// whatever their size.
			Icon icon = m_model.getBookJacketIcon();

			if (icon != null)
			{
				boolean oversized = (icon.getIconHeight() > MAXDIMENSION || icon.getIconWidth() > MAXDIMENSION);

				if (icon instanceof ImageIcon && oversized)
				{
					ImageIcon imgIcon = (ImageIcon) icon;
					Image thumbnail = createThumbnail(imgIcon.getImage(), MAXDIMENSION);
					return new ImageIcon(thumbnail, imgIcon.getDescription());
				}
			}
			return icon;
		}

		public void handleResult(BookJacketService.IconResult result)
		{
			if (result.wasSuccessful())
			{
				// When the load did not succeed, the button keeps the placeholder set by
				// refreshIcon.
				m_bookJacketButton.setIcon(result.getIcon());
			}
		}
	}
}
