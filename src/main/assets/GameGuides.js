/* Page script that the wrapper loads after the article; the article needs none of its own. */
