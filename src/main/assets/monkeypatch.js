/* Script that the wrapper loads after the first section; the article needs none of its own. */
