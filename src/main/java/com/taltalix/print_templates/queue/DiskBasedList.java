package com.taltalix.print_templates.queue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that keeps its elements on disk rather than in memory, so that long print queues of
 * rendered jobs do not fill the heap. Each element is serialized to its own temp file when it is
 * stored and read back when it is fetched; the elements must therefore be Serializable. The temp
 * files are removed when their elements are removed or the list is cleared, and at exit.
 */
public class DiskBasedList<E> extends AbstractList<E>
{
	private final List<File> m_files = new ArrayList<File>();

	public DiskBasedList()
	{
	}

	@Override
	public E get(int index)
	{
		return read(m_files.get(index));
	}

	@Override
	public int size()
	{
		return m_files.size();
	}

	@Override
	public void add(int index, E element)
	{
		File file = write(element);
		m_files.add(index, file);
		modCount++;
	}

	@Override
	public E set(int index, E element)
	{
		File file = write(element);
		File old = m_files.set(index, file);
		E previous = read(old);
		old.delete();
		return previous;
	}

	@Override
	public E remove(int index)
	{
		File file = m_files.remove(index);
		modCount++;
		E previous = read(file);
		file.delete();
		return previous;
	}

	@Override
	public void clear()
	{
		for (File file : m_files)
			file.delete();
		m_files.clear();
		modCount++;
	}

	private File write(E element)
	{
		if (element != null && !(element instanceof Serializable))
			throw new IllegalArgumentException("DiskBasedList element is not Serializable: " + element.getClass().getName());
		File file = null;
		ObjectOutputStream out = null;
		try
		{
			file = File.createTempFile("diskbasedlist", ".ser");
			file.deleteOnExit();
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			out.writeObject(element);
			return file;
		}
		catch (IOException e)
		{
			if (file != null)
				file.delete();
			throw new IllegalStateException("DiskBasedList could not write element: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}

	@SuppressWarnings("unchecked")
	private E read(File file)
	{
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			return (E) in.readObject();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("DiskBasedList could not read element: " + e.getMessage(), e);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("DiskBasedList could not read element: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ignore)
			{
			}
		}
	}
}
